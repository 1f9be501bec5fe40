/*
 * Maps a badge template JSON object to a BadgeTemplate MapperResult keyed by its ID value, copying
 * each scalar field that is present and resolving artwork through MapperHelper. The "apps" array
 * of application identifiers becomes one placeholder Application result per identifier, built by
 * the registered "GameTemplateApplication" worker after it is told this template's key and the
 * BADGE type. These results form a one-to-many list under GameTemplateId. Optional keys that are
 * absent are simply left out of the field map.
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
import com.sydetec.android.sdk.model.BadgeTemplate;
import com.sydetec.android.sdk.model.BadgeTemplateDao;
import com.sydetec.android.sdk.model.GameTemplateApplicationDao;

import de.greenrobot.dao.Property;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BadgeTemplateMapperWorker extends MapperWorker {

	private static final String TAG = QuestionTemplateMapperWorker.class
			.getName();

	@Override
	public MapperResult parseJSONObject(JSONObject jsonObject)
			throws JSONException {
		MapperResult result;

		// Returns null rather than throwing when ID is absent, since the key is needed for the
		// result.
		if (!jsonObject.has(ID)) {
			return null;
		}

		Map<Property, Object> fields = new HashMap<Property, Object>();

		String key = jsonObject.getString(ID);
		fields.put(BadgeTemplateDao.Properties.Identifier, key);

		// title -> title
		if (jsonObject.has(TITLE)) {
			fields.put(BadgeTemplateDao.Properties.Title, jsonObject.getString(TITLE));
		}

		// description -> description
		if (jsonObject.has(DESCRIPTION)) {
			fields.put(BadgeTemplateDao.Properties.Description, jsonObject.getString(DESCRIPTION));
		}

		// event_master_must_choose_team -> needs_team
		if (jsonObject.has(EVENT_MASTER_MUST_CHOOSE_TEAM)) {
			fields.put(BadgeTemplateDao.Properties.NeedsTeam,
					jsonObject.getBoolean(EVENT_MASTER_MUST_CHOOSE_TEAM));
		}

		if (jsonObject.has(SHARING_TEXT)) {
			fields.put(BadgeTemplateDao.Properties.SharingText, jsonObject.getString(SHARING_TEXT));
		}
		// congrats text
		if (jsonObject.has(CONGRATS_TEXT)) {
			fields.put(BadgeTemplateDao.Properties.CongratsText, jsonObject.getString(CONGRATS_TEXT));
		}

		// countdown
		if (jsonObject.has(COUNTDOWN)) {
			fields.put(BadgeTemplateDao.Properties.Countdown, jsonObject.getLong(COUNTDOWN));
		}
		// countdown_from_event_start
		if (jsonObject.has(COUNTDOWN_FROM_EVENT_START)) {
			fields.put(BadgeTemplateDao.Properties.RelativeCountdown,
					jsonObject.getBoolean(COUNTDOWN_FROM_EVENT_START));
		}

		// subtype{title:}
		if (jsonObject.has(SUBTYPE)) {
			// SUBTYPE must hold an object that has a TITLE; otherwise getJSONObject or getString
			// throws JSONException and the whole template fails. Only the subtype's title is
			// stored.
			JSONObject subType = jsonObject.getJSONObject(SUBTYPE);
			fields.put(BadgeTemplateDao.Properties.Subtype, subType.getString(TITLE));
		}

		// credits
		if (jsonObject.has(CREDITS)) {
			// optInt is used for credits and points, so a non-numeric value stores 0 instead of
			// throwing, unlike the getLong and getBoolean fields above.
			fields.put(BadgeTemplateDao.Properties.Credits, jsonObject.optInt(CREDITS));
		}

		// points
		if (jsonObject.has(POINTS)) {
			fields.put(BadgeTemplateDao.Properties.Points, jsonObject.optInt(POINTS));
		}

		// type
		if (jsonObject.has(TYPE)) {
			fields.put(BadgeTemplateDao.Properties.Type, jsonObject.optString(TYPE));
		}

		// artwork
		if (jsonObject.has(ARTWORK)) {
			// A non-object ARTWORK value reaches MapperHelper as null; the pin artwork is stored
			// only when the helper returns a non-null string.
			JSONObject artworkJson = jsonObject.optJSONObject(ARTWORK);
			String artwork = MapperHelper.getArtworkFromArtworkVariant(artworkJson);
			if (artwork != null) {
				fields.put(BadgeTemplateDao.Properties.PinArtwork, artwork);
			}
		}

		// artwork_congrats
		if (jsonObject.has(ARTWORK_CONGRATS)) {
			// Congrats artwork is read from an array of skinned variants rather than from a single
			// object, and is stored only when the helper returns a non-null string.
			JSONArray artworkJson = jsonObject.optJSONArray(ARTWORK_CONGRATS);
			String artwork = MapperHelper.getArtworkFromSkinnedArtworkVariant(artworkJson);
			if (artwork != null) {
				fields.put(BadgeTemplateDao.Properties.BackgroundArtwork, artwork);
			}
		}

		// Created before the apps check, so the result carries a relationship map even when it is
		// empty.
		Map<Property, List<MapperResult>> oneToManyRelationships = new HashMap<Property, List<MapperResult>>();
		// apps: [ application identifiers ]
		if (jsonObject.has("apps")) {
			JSONArray appsArray = jsonObject.getJSONArray("apps");
			if (appsArray != null) {
				MapperWorker mapper = MapperRegistration.getSharedInstance()
						.getMapper("GameTemplateApplication");
				// The registered worker is cast to GameTemplateApplicationMapperWorker and its
				// template id and type are set before the loop, so every
				// parseEmptyObjectWithIdentifer call below links its application to this template;
				// a worker of another class would throw ClassCastException.
				if (mapper != null) {
					((GameTemplateApplicationMapperWorker) mapper)
							.setGameTemplateId(key);
					((GameTemplateApplicationMapperWorker) mapper)
							.setGameTemplateType(GameTemplateApplicationMapperWorker.Type.BADGE);

					List<MapperResult> applicationResult = new ArrayList<MapperResult>();
					for (int i = 0; i < appsArray.length(); i++) {
						Class<Application> c = Application.class;
						// Each entry is read as a string identifier; an entry that fails to map is
						// logged and skipped, and the remaining applications are still kept.
						String obj = appsArray.getString(i);
						MapperResult res = mapper.parseEmptyObjectWithIdentifer(
								c, ApplicationDao.Properties.Identifier, obj);
						if (res == null) {
							Log.d(TAG,
									"failed to map GameTemplateApplication object: "
											+ obj.toString());
						} else {
							applicationResult.add(res);
						}
					}
					oneToManyRelationships
							.put(GameTemplateApplicationDao.Properties.GameTemplateId,
									applicationResult);
				} else {
					Log.d(TAG,
							"failed to get a mapper for GameTemplateApplication");
					// Unlike a single failed application, a missing mapper drops the whole
					// template.
					return null;
				}
			}
		}

		// The to-one slot is passed as null, since a badge template has only the one-to-many
		// application list.
		result = new MapperResult(key, BadgeTemplate.class, fields, null,
				oneToManyRelationships);

		return result;
	}
}
