/*
 * Chooses a template worker from TYPE through MapperHelper.getTemplateMapperForGameType and hands
 * it the whole object. It returns null when TYPE is absent, no mapper key exists for the type, or
 * no worker is registered under that key.
 */
package com.sydetec.android.sdk.internal.mappers.games;

import com.sydetec.android.sdk.internal.client.mapper.MapperRegistration;
import com.sydetec.android.sdk.internal.client.mapper.MapperResult;
import com.sydetec.android.sdk.internal.client.mapper.MapperWorker;
import com.sydetec.android.sdk.internal.mappers.MapperHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class GameTemplateMapperWorker extends MapperWorker {

	@Override
	public MapperResult parseJSONObject(JSONObject jsonObject)
			throws JSONException {

		MapperResult result = null;

		if (jsonObject.has(TYPE)) {
			String type = jsonObject.getString(TYPE);
			String mapperKey = MapperHelper.getTemplateMapperForGameType(type);
			if (mapperKey != null) {
				MapperWorker mapper = MapperRegistration.getSharedInstance()
						.getMapper(mapperKey);
				if (mapper != null) {
					// A null from the chosen worker is passed on unchanged.
					result = mapper.parseJSONObject(jsonObject);
				}
			}
		}

		return result;
	}

}
