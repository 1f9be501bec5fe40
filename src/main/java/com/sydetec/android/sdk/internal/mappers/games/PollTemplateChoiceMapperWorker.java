/*
 * Maps one poll choice JSON object to a PollTemplateChoice result keyed by its ID value, storing
 * VALUE as the title. An object without an ID gives null.
 */
package com.sydetec.android.sdk.internal.mappers.games;

import com.sydetec.android.sdk.internal.client.mapper.MapperResult;
import com.sydetec.android.sdk.internal.client.mapper.MapperWorker;
import com.sydetec.android.sdk.model.PollTemplateChoice;
import com.sydetec.android.sdk.model.PollTemplateChoiceDao;

import de.greenrobot.dao.Property;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PollTemplateChoiceMapperWorker extends MapperWorker {

	@Override
	public MapperResult parseJSONObject(JSONObject jsonObject)
			throws JSONException {

		MapperResult result;

		// Built before the ID check, so the map is simply discarded when ID is missing.
		Map<Property, Object> fields = new HashMap<Property, Object>();

		if (!jsonObject.has(ID)) {
			return null;
		}

		String key = jsonObject.getString(ID);
		fields.put(PollTemplateChoiceDao.Properties.Identifier, key);

		// VALUE is optional; a choice without it carries only its identifier.
		if (jsonObject.has(VALUE))
			fields.put(PollTemplateChoiceDao.Properties.Title, jsonObject.getString(VALUE));

		result = new MapperResult(key, PollTemplateChoice.class, fields);

		return result;
	}

}
