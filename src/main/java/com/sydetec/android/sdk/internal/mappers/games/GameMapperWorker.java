/*
 * Sends a game JSON object to the worker registered for its type, taking the type from the
 * object's own TYPE or, if that is missing or blank, from its template's TYPE. The whole game
 * object, not just the template, is passed to the chosen worker.
 */
package com.sydetec.android.sdk.internal.mappers.games;

import com.sydetec.android.sdk.internal.client.mapper.MapperRegistration;
import com.sydetec.android.sdk.internal.client.mapper.MapperResult;
import com.sydetec.android.sdk.internal.client.mapper.MapperWorker;
import com.sydetec.android.sdk.internal.mappers.MapperHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class GameMapperWorker extends MapperWorker {

	@Override
	public MapperResult parseJSONObject(JSONObject jsonObject)
			throws JSONException {

		MapperResult result = null;

		String type = null;
		JSONObject template = null;

		// game.type
		if (jsonObject.has(TYPE)) {
			type = jsonObject.getString(TYPE);
		}

		// game.template.type
		if (jsonObject.has(TEMPLATE)) {
			template = jsonObject.getJSONObject(TEMPLATE);
		}
		// For example, a TYPE of "  " counts as blank, so the template's TYPE is used when the
		// template has one.
		if ((type == null || type.trim().length() == 0) && template != null
				&& template.has(TYPE)) {
			type = template.getString(TYPE);
		}

		// Neither source gave a usable type, so there is nothing to dispatch on.
		if (type == null || type.trim().length() == 0) {
			return result;
		}

		String mapperKey = MapperHelper.getMappeForGameType(type);
		if (mapperKey != null) {
			MapperWorker mapper = MapperRegistration.getSharedInstance()
					.getMapper(mapperKey);
			if (mapper != null) {
				// result stays null if MapperHelper knows no key for the type or the registry has
				// no such worker.
				result = mapper.parseJSONObject(jsonObject);
			}
		}

		return result;
	}

}
