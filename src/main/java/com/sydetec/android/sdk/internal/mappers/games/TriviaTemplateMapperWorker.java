/*
 * Maps a trivia-template JSON object into a MapperResult for TriviaTemplate keyed by its ID.
 * Present scalar fields go into a property map: the same fields as the rating template, plus
 * CONGRATS_TEXT. Each CHOICES object is parsed by the registered TriviaTemplateChoice mapper and
 * linked under TriviaTemplateId. Each APPS identifier goes to the GameTemplateApplication mapper,
 * which is first set to this template's id and the TRIVIA type. A choice failure rejects the whole
 * template, while a bad application entry is only logged and dropped.
 */
package com.sydetec.android.sdk.internal.mappers.games;

import android.util.Log;

import com.sydetec.android.sdk.internal.client.mapper.MapperRegistration;
import com.sydetec.android.sdk.internal.client.mapper.MapperResult;
import com.sydetec.android.sdk.internal.client.mapper.MapperWorker;
import com.sydetec.android.sdk.internal.mappers.GameTemplateApplicationMapperWorker;
import com.sydetec.android.sdk.internal.mappers.MapperHelper;
import com.sydetec.android.sdk.model.Application;
import com.sydetec.android.sdk.model.ApplicationDao;
import com.sydetec.android.sdk.model.GameTemplateApplicationDao;
import com.sydetec.android.sdk.model.TriviaTemplate;
import com.sydetec.android.sdk.model.TriviaTemplateChoiceDao;
import com.sydetec.android.sdk.model.TriviaTemplateDao;

import de.greenrobot.dao.Property;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TriviaTemplateMapperWorker extends MapperWorker {

	private final static String TAG = TriviaTemplateMapperWorker.class.getName();

	@Override
	public MapperResult parseJSONObject(JSONObject jsonObject) throws JSONException {

		// check for mandatory fields
		if (!jsonObject.has(ID)) {
			// Without an ID there is nothing to key the template or its children by, so the object
			// is rejected with null.
			return null;
		}

		String identifier = jsonObject.getString(ID);
		Map<Property, Object> properties = new HashMap<Property, Object>();
		properties.put(TriviaTemplateDao.Properties.Identifier, identifier);

		if (jsonObject.has(TITLE)) {
			properties.put(TriviaTemplateDao.Properties.Title, jsonObject.getString(TITLE));
		}

		if (jsonObject.has(QUESTION)) {
			properties.put(TriviaTemplateDao.Properties.QuestionTitle, jsonObject.getString(QUESTION));
		}

		if (jsonObject.has(DESCRIPTION)) {
			properties.put(TriviaTemplateDao.Properties.Description, jsonObject.getString(DESCRIPTION));
		}

		if (jsonObject.has(EVENT_MASTER_MUST_CHOOSE_TEAM)) {
			properties.put(TriviaTemplateDao.Properties.NeedsTeam, jsonObject.getBoolean(EVENT_MASTER_MUST_CHOOSE_TEAM));
		}

		if (jsonObject.has(SHARING_TEXT)) {
			properties.put(TriviaTemplateDao.Properties.SharingText, jsonObject.getString(SHARING_TEXT));
		}

		if (jsonObject.has(SHARING_CONGRATS_TEXT)) {
			properties.put(TriviaTemplateDao.Properties.SharingCongratsText, jsonObject.getString(SHARING_CONGRATS_TEXT));
		}

		if (jsonObject.has(CONGRATS_TEXT)) {
			properties.put(TriviaTemplateDao.Properties.CongratsText, jsonObject.getString(CONGRATS_TEXT));
		}

		if (jsonObject.has(SUBTYPE)) {
			JSONObject subtypeObject = jsonObject.getJSONObject(SUBTYPE);
			// SUBTYPE must be a nested object carrying a TITLE; otherwise getJSONObject or
			// getString throws JSONException out of this method.
			properties.put(TriviaTemplateDao.Properties.Subtype, subtypeObject.getString(TITLE));
		}

		if (jsonObject.has(ARTWORK)) {
			// optJSONArray gives null when ARTWORK is not an array, and the helper then receives
			// that null.
			properties.put(TriviaTemplateDao.Properties.Artwork, MapperHelper.getArtworkFromSkinnedArtworkVariant(jsonObject.optJSONArray(ARTWORK)));
		}

		if (jsonObject.has(TYPE)) {
			// optString turns a non-string TYPE value into its text instead of throwing.
			properties.put(TriviaTemplateDao.Properties.Type, jsonObject.optString(TYPE));
		}

		if (jsonObject.has(COUNTDOWN)) {
			// A COUNTDOWN that cannot be read as a number throws JSONException and aborts the
			// mapping.
			properties.put(TriviaTemplateDao.Properties.Countdown, jsonObject.getLong(COUNTDOWN));
		}

		if (jsonObject.has(COUNTDOWN_FROM_EVENT_START)) {
			properties.put(TriviaTemplateDao.Properties.RelativeCountdown, jsonObject.getBoolean(COUNTDOWN_FROM_EVENT_START));
		}

		if (jsonObject.has(POINTS)) {
			properties.put(TriviaTemplateDao.Properties.Points, jsonObject.getInt(POINTS));
		}

		if (jsonObject.has(CREDITS)) {
			properties.put(TriviaTemplateDao.Properties.Credits, jsonObject.getInt(CREDITS));
		}

		// Child lists are keyed by the property on the child that points back to this template.
		Map<Property, List<MapperResult>> propertyListMap = new HashMap<Property, List<MapperResult>>();

		// Choices
		JSONArray choices = null;
		if (jsonObject.has(CHOICES)) {
			choices = jsonObject.optJSONArray(CHOICES);
			// CHOICES present but not an array rejects the template, while an absent CHOICES key
			// just leaves out the choice list.
			if (choices == null) {
				return null;
			}
			MapperWorker choiceMapper = MapperRegistration.getSharedInstance().getMapper("TriviaTemplateChoice");
			if (choiceMapper == null) {
				Log.d(TAG, "failed to get a mapper for TriviaTemplateChoice");
				return null;
			}
			List<MapperResult> choiceMapperResultList = new ArrayList<MapperResult>();
			// Every element must be an object, since getJSONObject throws on anything else. One
			// choice mapped to null aborts the template: with three choices where the second lacks
			// an ID, the result is null, not a template with two choices.
			for (int i = 0; i < choices.length(); i++) {
				JSONObject choiceObject = choices.getJSONObject(i);
				MapperResult choiceMapperResult = choiceMapper.parseJSONObject(choiceObject);
				if (choiceMapperResult == null) {
					Log.d(TAG, "failed to map TriviaTemplateChoice object");
					return null;
				}
				choiceMapperResultList.add(choiceMapperResult);
			}
			propertyListMap.put(TriviaTemplateChoiceDao.Properties.TriviaTemplateId, choiceMapperResultList);
		}

		// Applications
		JSONArray applications = null;
		if (jsonObject.has(APPS)) {
			// Unlike CHOICES, APPS is read with getJSONArray, so a non-array value throws
			// JSONException instead of returning null.
			applications = jsonObject.getJSONArray(APPS);

			if (applications != null) {
				// The mapper's id and type are set before the loop so that each application result
				// is made for this template with the TRIVIA type; a missing mapper fails the whole
				// template.
				MapperWorker applicationMapper = MapperRegistration.getSharedInstance().getMapper("GameTemplateApplication");
				if (applicationMapper == null) {
					Log.d(TAG, "failed to get a mapper for GameTemplateApplication");
					return null;
				}
				((GameTemplateApplicationMapperWorker) applicationMapper).setGameTemplateId(identifier);
				((GameTemplateApplicationMapperWorker) applicationMapper).setGameTemplateType(GameTemplateApplicationMapperWorker.Type.TRIVIA);

				List<MapperResult> applicationMapperResult = new ArrayList<MapperResult>();
				for (int i = 0; i < applications.length(); i++) {
					// Each APPS entry is an application identifier string, handed over with
					// ApplicationDao's Identifier property.
					String obj = applications.getString(i);
					MapperResult mapperResult = applicationMapper.parseEmptyObjectWithIdentifer(Application.class, ApplicationDao.Properties.Identifier, obj);
					// Unlike a failed choice, a failed application is logged and skipped, so the
					// list may be shorter than APPS.
					if (mapperResult == null) {
						Log.d(TAG, "failed to map GameTemplateApplication object: " + obj.toString());
					} else {
						applicationMapperResult.add(mapperResult);
					}
				}
				propertyListMap.put(GameTemplateApplicationDao.Properties.GameTemplateId, applicationMapperResult);
			}
		}

		// The result pairs the identifier and TriviaTemplate class with the scalar properties and
		// both child lists, with null passed as the fourth argument.
		return new MapperResult(identifier, TriviaTemplate.class, properties, null, propertyListMap);
	}
}
