/*
 * Turns one rating-template JSON object into a MapperResult for RatingTemplate, keyed by its ID
 * string. Each scalar field present in the JSON is copied into a property map, and an absent key
 * leaves that property out instead of writing a default. Application identifiers listed under APPS
 * go one by one to the registered GameTemplateApplication mapper. That mapper is first told this
 * template's identifier and the RATING type. The resulting list is attached under the
 * GameTemplateId property.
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
import com.sydetec.android.sdk.model.RatingTemplate;
import com.sydetec.android.sdk.model.RatingTemplateDao;

import de.greenrobot.dao.Property;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RatingTemplateMapperWorker extends MapperWorker {
	private final static String TAG = RatingTemplateMapperWorker.class.getName();

	@Override
	public MapperResult parseJSONObject(JSONObject jsonObject) throws JSONException {

		// check for mandatory fields
		if (!jsonObject.has(ID)) {
			// Without an ID there is no key to store or link the template under, so the whole
			// object is rejected and the caller gets null.
			return null;
		}

		String identifier = jsonObject.getString(ID);
		Map<Property, Object> properties = new HashMap<Property, Object>();
		properties.put(RatingTemplateDao.Properties.Identifier, identifier);

		if (jsonObject.has(TITLE)) {
			properties.put(RatingTemplateDao.Properties.Title, jsonObject.getString(TITLE));
		}

		if (jsonObject.has(QUESTION)) {
			properties.put(RatingTemplateDao.Properties.QuestionTitle, jsonObject.getString(QUESTION));
		}

		if (jsonObject.has(DESCRIPTION)) {
			properties.put(RatingTemplateDao.Properties.Description, jsonObject.getString(DESCRIPTION));
		}

		if (jsonObject.has(EVENT_MASTER_MUST_CHOOSE_TEAM)) {
			properties.put(RatingTemplateDao.Properties.NeedsTeam, jsonObject.getBoolean(EVENT_MASTER_MUST_CHOOSE_TEAM));
		}

		if (jsonObject.has(SHARING_TEXT)) {
			properties.put(RatingTemplateDao.Properties.SharingText, jsonObject.getString(SHARING_TEXT));
		}

		if (jsonObject.has(SHARING_CONGRATS_TEXT)) {
			properties.put(RatingTemplateDao.Properties.SharingCongratsText, jsonObject.getString(SHARING_CONGRATS_TEXT));
		}

		if (jsonObject.has(SUBTYPE)) {
			// SUBTYPE must be a nested object, and only its TITLE string is stored; a non-object
			// value or a missing TITLE makes getJSONObject or getString throw JSONException out of
			// this method.
			JSONObject subtypeObject = jsonObject.getJSONObject(SUBTYPE);
			properties.put(RatingTemplateDao.Properties.Subtype, subtypeObject.getString(TITLE));
		}

		if (jsonObject.has(ARTWORK)) {
			// optJSONArray gives null when ARTWORK holds something other than an array, and that
			// null is what the helper then receives.
			properties.put(RatingTemplateDao.Properties.Artwork, MapperHelper.getArtworkFromSkinnedArtworkVariant(jsonObject.optJSONArray(ARTWORK)));
		}

		if (jsonObject.has(TYPE)) {
			properties.put(RatingTemplateDao.Properties.Type, jsonObject.optString(TYPE));
		}

		if (jsonObject.has(COUNTDOWN)) {
			properties.put(RatingTemplateDao.Properties.Countdown, jsonObject.getLong(COUNTDOWN));
		}

		if (jsonObject.has(COUNTDOWN_FROM_EVENT_START)) {
			properties.put(RatingTemplateDao.Properties.RelativeCountdown, jsonObject.getBoolean(COUNTDOWN_FROM_EVENT_START));
		}

		if (jsonObject.has(POINTS)) {
			properties.put(RatingTemplateDao.Properties.Points, jsonObject.getInt(POINTS));
		}

		if (jsonObject.has(CREDITS)) {
			properties.put(RatingTemplateDao.Properties.Credits, jsonObject.getInt(CREDITS));
		}

		// Child results are grouped by the property that links them back to this template; only
		// the application list is added here, so the map stays empty when APPS is absent.
		Map<Property, List<MapperResult>> propertyListMap = new HashMap<Property, List<MapperResult>>();

		// game template applications
		if (jsonObject.has(APPS)) {
			JSONArray applicationsArray = jsonObject.getJSONArray(APPS);
			if (applicationsArray != null) {
				// A missing registered mapper fails the whole template, unlike a bad application
				// entry below, which is only logged and skipped. The worker's template id and type
				// are set before the loop so that every parseEmptyObjectWithIdentifer call is made
				// with this template's identifier and the RATING type.
				MapperWorker applicationMapper = MapperRegistration.getSharedInstance().getMapper("GameTemplateApplication");
				if (applicationMapper == null) {
					Log.d(TAG, "failed to get a mapper for GameTemplateApplication");
					return null;
				}
				((GameTemplateApplicationMapperWorker) applicationMapper).setGameTemplateId(identifier);
				((GameTemplateApplicationMapperWorker) applicationMapper).setGameTemplateType(GameTemplateApplicationMapperWorker.Type.RATING);
				List<MapperResult> applicationMapperResult = new ArrayList<MapperResult>();
				for (int i = 0; i < applicationsArray.length(); i++) {
					// Each APPS entry is read as an identifier string, not as an object, and is
					// handed over with ApplicationDao's Identifier property to build an
					// Application result.
					String obj = applicationsArray.getString(i);
					MapperResult mapperResult = applicationMapper.parseEmptyObjectWithIdentifer(Application.class, ApplicationDao.Properties.Identifier, obj);
					// A null result drops just that entry: with ids a, b and c where b fails, the
					// list holds two results and the template is still returned.
					if (mapperResult == null) {
						Log.d(TAG, "failed to map GameTemplateApplication object: " + obj.toString());
					} else {
						applicationMapperResult.add(mapperResult);
					}
				}
				propertyListMap.put(GameTemplateApplicationDao.Properties.GameTemplateId, applicationMapperResult);
			}
		}

		// The result pairs the identifier and RatingTemplate class with the scalar properties and
		// the application lists, with null passed as the fourth argument.
		return new MapperResult(identifier, RatingTemplate.class, properties, null, propertyListMap);
	}
}
