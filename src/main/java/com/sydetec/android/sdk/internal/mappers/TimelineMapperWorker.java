/*
 * Maps a timeline entry holding an event and its games into one flat list of results. The whole
 * object is first parsed by the registered "Scoreboard" mapper to get the event. Each element of
 * GAMES then goes through the registered "Game" mapper and is linked to that event by a to-one
 * relationship.
 */
package com.sydetec.android.sdk.internal.mappers;

import com.sydetec.android.sdk.internal.client.mapper.MapperRegistration;
import com.sydetec.android.sdk.internal.client.mapper.MapperResult;
import com.sydetec.android.sdk.internal.client.mapper.MapperWorker;
import com.sydetec.android.sdk.internal.client.mapper.MultiMapperWorker;
import com.sydetec.android.sdk.internal.mappers.games.GameMapperWorker;

import de.greenrobot.dao.Property;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimelineMapperWorker extends MultiMapperWorker {

	@Override
	public MapperResult parseJSONObject(JSONObject object) throws JSONException {
		// This worker yields results only through parseMultiJSONObject; this single-object entry
		// point always returns null.
		return null;
	}
	
	@Override
	public List<MapperResult> parseMultiJSONObject(JSONObject object) throws JSONException {
		List<MapperResult> result = null;

		MapperWorker eventMapper = MapperRegistration.getSharedInstance().getMapper("Scoreboard");
		if (eventMapper != null) {
			MapperResult eventMap = eventMapper.parseJSONObject(object);

			if (eventMap != null) {
				JSONArray gamesJson = object.optJSONArray(GAMES);

				// Once the event parses, the list exists even when there is no GAMES array, and
				// the caller then gets a list holding only the event.
				result = new ArrayList<MapperResult>();
				
				if (gamesJson != null) {
					GameMapperWorker gameMapper = (GameMapperWorker) MapperRegistration.getSharedInstance().getMapper("Game");
					
					if (gameMapper != null) {
						for (int i = 0; i < gamesJson.length(); i++) {
							JSONObject gameJson = gamesJson.getJSONObject(i);
							MapperResult gameMap = gameMapper.parseJSONObject(gameJson);

							if (gameMap != null) {
								// The game's own to-one map is copied into a new HashMap before
								// the event link is added, so gameMap's map stays unchanged. The
								// key used for the link depends on the game's entity class.
								Map<Property, MapperResult> relationships = new HashMap<Property, MapperResult>(
										gameMap.toOneRelationships);
								relationships.put(MapperHelper.getEventIdPropertyForGame(gameMap.entity), eventMap);

								MapperResult game = new MapperResult(gameMap.key, gameMap.entity, gameMap.fields, relationships);

								result.add(game);
							}
						}
					} else {
						// A missing "Game" mapper also discards the event that was already parsed,
						// so the method returns null instead of a partial list.
						return null;
					}
				}
				
				// The event goes last. For example, two games that both parse give [game0, game1,
				// event], and a game whose mapper returns null is skipped.
				result.add(eventMap);
			}
		}

		return result;
	}


}
