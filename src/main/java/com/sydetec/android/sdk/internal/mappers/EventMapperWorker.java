/*
 * Turns one event JSON object into a MapperResult keyed by its "id", collecting plain column
 * values in a field map and nested objects in relationship maps. Participants, event masters,
 * templates, the event type and tags are each handed to a mapper fetched by name from the shared
 * MapperRegistration. The three event-scoped mappers get this event's id through setEventId before
 * their loops, because they build composite ids from it. An absent optional key leaves its field
 * unset, while a missing registry mapper or a failed participant, event type or tag makes the
 * whole call return null.
 */
package com.sydetec.android.sdk.internal.mappers;

import android.util.Log;

import com.sydetec.android.sdk.Sydetec;
import com.sydetec.android.sdk.internal.client.mapper.MapperRegistration;
import com.sydetec.android.sdk.internal.client.mapper.MapperResult;
import com.sydetec.android.sdk.internal.client.mapper.MapperWorker;
import com.sydetec.android.sdk.internal.mappers.serialize.MenuItems;
import com.sydetec.android.sdk.internal.mappers.serialize.Scores;
import com.sydetec.android.sdk.model.CustomMenuItem;
import com.sydetec.android.sdk.model.Event;
import com.sydetec.android.sdk.model.EventDao;
import com.sydetec.android.sdk.model.EventMasterEventDao;
import com.sydetec.android.sdk.model.EventParticipantDao;
import com.sydetec.android.sdk.model.EventTagMenuItemDao;

import de.greenrobot.dao.Property;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventMapperWorker extends MapperWorker {
	
	private static String TAG = EventMapperWorker.class.getName();
	/**
	 * Key under which each tag string is wrapped as a single-entry JSON object before it goes to
	 * the EventTagMenuItem mapper.
	 */
	private static String TAG_KEY = "tag";

	/**
	 * Returns null when the object has no "id". Otherwise every step adds to the same fields map
	 * and the two relationship maps, and the MapperResult is built only after all of them succeed.
	 * getString, getInt and getJSONObject throw JSONException when a present key holds a value of
	 * the wrong type, so such input aborts the call instead of returning null.
	 */
	@Override
	public MapperResult parseJSONObject(JSONObject json) throws JSONException {
		MapperResult result = null;
		final Map<Property, Object> fields = new HashMap<Property, Object>();
		if(json.has("id")){
			String key = json.getString("id");
			fields.put(EventDao.Properties.Identifier, key);
			
			if(json.has("description")){
				fields.put(EventDao.Properties.Description, json.getString("description"));
			}
			if(json.has("artwork_title")){
				fields.put(EventDao.Properties.HasArtworkTitle, json.getBoolean("artwork_title"));
			}
			if(json.has("title")){
				fields.put(EventDao.Properties.Title, json.getString("title"));
			}
			if(json.has("points")){
				fields.put(EventDao.Properties.VictoryPoints, json.getInt("points"));
			}
			if(json.has("credits")){
				fields.put(EventDao.Properties.VictoryCredits, json.getInt("credits"));
			}
			if(json.has("state")){
				fields.put(EventDao.Properties.State, json.getString("state"));
			}
			// The start time is stored only when MapperHelper can parse it, so an unparseable
			// string leaves the field unset rather than failing the event.
			if(json.has("start_time")){
				String strDate = json.getString("start_time");
				Date date = MapperHelper.getDateFromISOFormatedString(strDate);
				if(date != null){
					fields.put(EventDao.Properties.StartTime, date);
				}
			}	
			if(json.has("eventmasters_instructions")){
				fields.put(EventDao.Properties.EventmasterInstructions, json.optString("eventmasters_instructions"));
			}
			if(json.has("url")){
				fields.put(EventDao.Properties.Url, json.optString("url", null));
			}
			
			// MapperHelper reduces each artwork array to one string, and a null result leaves the
			// field unset; the congrats artwork follows the same rule.
			if(json.has("artwork")){
				String artwork = MapperHelper.getArtworkFromSkinnedArtworkVariant(json.optJSONArray("artwork"));
				if(artwork != null){
					fields.put(EventDao.Properties.EventArtwork, artwork);
				}
			}
			if(json.has("artwork_congrats")){
				String artwork = MapperHelper.getArtworkFromSkinnedArtworkVariant(json.optJSONArray("artwork_congrats"));
				if(artwork != null){
					fields.put(EventDao.Properties.CongratsArtwork, artwork);
				}
			}
			
			// Scores arrive as an object mapping participant id to an integer, for example {"p1":
			// 3, "p2": 5}. They are copied into a map and stored as one serialized byte value, not
			// as related rows.
			if(json.has("scoreboard")){
				JSONObject scoreBoardJSONObject = json.getJSONObject("scoreboard");
				if(scoreBoardJSONObject != null && scoreBoardJSONObject.has("scores")){
					JSONObject scoresJSONObject = scoreBoardJSONObject.getJSONObject("scores");
					Map<String, Integer> scoreMap = new HashMap<String, Integer>();
					Iterator<String> iter = scoresJSONObject.keys();
					while(iter.hasNext()){
						String participantId = iter.next();
						scoreMap.put(participantId, scoresJSONObject.getInt(participantId));
					}
					fields.put(EventDao.Properties.Scores, Scores.getBytesFromScoreMap(scoreMap));
				}
			}
			
			// The menu field is written whenever the "menu" key exists, so an event whose entries
			// match no app still stores an empty list.
			if(json.has("menu")){
				JSONArray menuItems = json.getJSONArray("menu");
				List<CustomMenuItem> menuItemsArray =  new ArrayList<CustomMenuItem>();
				for (int i=0; i < menuItems.length(); i++) {
					JSONObject jsonMenuItemObject = menuItems.getJSONObject(i);
					// only keep menu entries listed for this client app
					if(jsonMenuItemObject.has("apps")){
						JSONArray appsList = jsonMenuItemObject.getJSONArray("apps");
						for (int j=0; j < appsList.length(); j++) {
							String appName = appsList.getString(j);
							// An entry counts when any name in its "apps" array equals the client
							// id of the shared Sydetec instance.
							if(appName.equals(Sydetec.getSharedInstance().getClientId())){
								if(jsonMenuItemObject.has("menu")){
									JSONObject jsonMenuObject = jsonMenuItemObject.getJSONObject("menu");
									CustomMenuItem menuItem = CustomMenuItemMapperWorker.getCustoMenuItem(jsonMenuObject);
									menuItemsArray.add(menuItem);
								}
								// Breaking after the first match stops an entry that lists the
								// same app twice from being added twice. A matching entry without
								// a nested "menu" object adds nothing.
								break;
							}
						}
					}
				}	
				fields.put(EventDao.Properties.MenuItems, MenuItems.getBytesFromScoreList(menuItemsArray));
			} 	
			final Map<Property, MapperResult> toOneRelationships = new HashMap<Property, MapperResult>();
			final Map<Property, List<MapperResult>> oneToManyRelationships = new HashMap<Property, List<MapperResult>>();
			
			// The scoreboard is read a second time here for its period. The period is stored as a
			// plain EventPeriodId field only when it is non-blank, so "  " leaves it unset.
			if(json.has("scoreboard")){
				JSONObject scoreBoardJSONObject = json.getJSONObject("scoreboard");
				if(scoreBoardJSONObject != null && scoreBoardJSONObject.has("period")){
					String period = scoreBoardJSONObject.getString("period");
					if(period != null && period.trim().length() != 0){
						fields.put(EventDao.Properties.EventPeriodId, period);
					}
				}
			}
			
			if(json.has("participants")){
				JSONArray participants = json.getJSONArray("participants");
				if(participants != null){
					// The participant mapper is a shared registry instance, so its event id must
					// be set before parsing, and it stays set after this call returns.
					MapperWorker mapper = MapperRegistration.getSharedInstance().getMapper("EventParticipant");
					if(mapper == null){
						Log.d(TAG, "failed to get a mapper for EventParticipant");
						return null;
					}
					((EventParticipantMapper) mapper).setEventId(key);
					List<MapperResult> participantResults = new ArrayList<MapperResult>();
					for(int i = 0; i < participants.length(); i++){
						JSONObject eventParticipantJSON = participants.getJSONObject(i);
						// Unlike event masters and templates, a single participant that fails to
						// map discards the whole event by returning null.
						MapperResult eventParticipantResult = mapper.parseJSONObject(eventParticipantJSON);
						if(eventParticipantResult == null){
							Log.d(TAG, "failed to map EventParticipant object");
							return null;
						}
						participantResults.add(eventParticipantResult);
					}
					oneToManyRelationships.put(EventParticipantDao.Properties.EventId, participantResults);
				}
			}
			
			if(json.has("eventmasters")){
				JSONArray eventMasterJSONArray = json.getJSONArray("eventmasters");
				if(eventMasterJSONArray != null){
					MapperWorker mapper = MapperRegistration.getSharedInstance().getMapper("EventMasterEvent");
					if(mapper == null){
						Log.d(TAG, "failed to get a mapper for EventMaster");
						return null;
					}
					((EventMasterEventMapperWorker) mapper).setEventId(key);
					List<MapperResult> eventMasterResult = new ArrayList<MapperResult>();
					for(int i = 0; i < eventMasterJSONArray.length(); i++){
						JSONObject eventMasterJSON = eventMasterJSONArray.getJSONObject(i);
						// A failed event master is logged and skipped, so the stored list can be
						// shorter than the JSON array.
						MapperResult eventMasterObject = mapper.parseJSONObject(eventMasterJSON);
						if(eventMasterObject == null){
							Log.d(TAG, "failed to map EventParticipant object: "+eventMasterJSON.toString());
							continue;
						}
						eventMasterResult.add(eventMasterObject);
					}
					
					oneToManyRelationships.put(EventMasterEventDao.Properties.EventId, eventMasterResult);
				}
			}
			
			if(json.has("templates")){
				JSONArray templates = json.getJSONArray("templates");
				if(templates != null){
					MapperWorker mapper = MapperRegistration.getSharedInstance().getMapper("GameTemplate");
					if(mapper == null){
						Log.d(TAG, "failed to get a mapper for GameTemplate");
						return null;
					}
					// Templates are grouped by the event-id property that MapperHelper picks for
					// each template's entity. For example, two templates of one kind and one of
					// another give two lists, of sizes two and one, and each list becomes its own
					// one-to-many relationship.
					final Map<Property, List<MapperResult>> toOneRelationshipsMap = new HashMap<Property, List<MapperResult>>();
					for(int i = 0; i < templates.length(); i++){
						JSONObject templateJSON = templates.getJSONObject(i);
						MapperResult templateObject = mapper.parseJSONObject(templateJSON);
						if(templateObject == null){
							if(templateJSON.has(TYPE)){
								Log.d(TAG, "failed to map GameTemplate object of type: " + templateJSON.getString(TYPE));
							} else {
								Log.d(TAG, "failed to map GameTemplate object");
							}
							continue;
						}
						// A template whose entity yields no property is dropped without a log
						// message.
						Property prop = MapperHelper.getEventIdPropertyForTemplate(templateObject.entity);
						if(prop != null){
							if(toOneRelationshipsMap.get(prop) == null){
								final ArrayList<MapperResult> listToAdd = new ArrayList<MapperResult>();
								listToAdd.add(templateObject);
								toOneRelationshipsMap.put(prop, listToAdd);
							} else {
								toOneRelationshipsMap.get(prop).add(templateObject);
							}
						}
					}
					
					for(Property prop : toOneRelationshipsMap.keySet()){
						oneToManyRelationships.put(prop, toOneRelationshipsMap.get(prop));
					}
				}
			}
			
			// The event type is the only to-one relationship. Like a missing mapper, a failure to
			// map it makes the whole event return null.
			if(json.has("event_type")){
				MapperWorker mapper = MapperRegistration.getSharedInstance().getMapper("EventType");
				if(mapper == null){
					Log.d(TAG, "failed to get a mapper for EventType");
					return null;
				}
				MapperResult MapperResult = mapper.parseJSONObject(json.getJSONObject("event_type"));
				if(MapperResult == null){
					Log.d(TAG, "failed to map EventType object");
					return null;
				}
				toOneRelationships.put(EventDao.Properties.EventTypeId, MapperResult);
			}
			
			if(json.has("scoreboard_url")){
				String scoreboardUrl = json.getString("scoreboard_url");
				fields.put(EventDao.Properties.ScoreboardUrl, scoreboardUrl);
			}
			
			if(json.has("tags")){
				JSONArray tagsIdList = json.getJSONArray("tags");
				List<MapperResult> tagListResult =  new ArrayList<MapperResult>();
				
				EventTagMenuItemMapperWorker mapper = (EventTagMenuItemMapperWorker) MapperRegistration.getSharedInstance().getMapper("EventTagMenuItem");
				if(mapper == null){
					Log.d(TAG, "failed to get a mapper for EventTagMenuItem");
					return null;
				}
				mapper.setEventId(key);
				
				// Each tag string is wrapped as a single-entry object, so "news" becomes {"tag":
				// "news"} and the tag mapper can parse it like any other JSON object. One failed
				// tag aborts the event.
				for (int i=0; i < tagsIdList.length(); i++) {
					String currentTag = tagsIdList.getString(i);
					JSONObject basicTagMenuItem = new JSONObject();
					basicTagMenuItem.put(TAG_KEY, currentTag);
					MapperResult mapperResult = mapper.parseJSONObject(basicTagMenuItem);
					if(mapperResult == null){
						Log.d(TAG, "failed to map EventTagMenuItem object");
						return null;
					}
					tagListResult.add(mapperResult);
				}
				
				oneToManyRelationships.put(EventTagMenuItemDao.Properties.EventId, tagListResult);
			}
			
			// The key passed here is the same "id" given earlier to the participant, event master
			// and tag mappers, so their composite ids and EventId fields point back to this event.
			result = new MapperResult(key, Event.class, fields, toOneRelationships, oneToManyRelationships);
		}
		return result;
	}
}
