/*
 * Maps one trivia-template choice JSON object to a TriviaTemplateChoice result keyed by its ID,
 * storing the VALUE string as the choice's Title.
 */
package com.sydetec.android.sdk.internal.mappers.games;

import com.sydetec.android.sdk.internal.client.mapper.MapperResult;
import com.sydetec.android.sdk.internal.client.mapper.MapperWorker;
import com.sydetec.android.sdk.model.TriviaTemplateChoice;
import com.sydetec.android.sdk.model.TriviaTemplateChoiceDao;

import de.greenrobot.dao.Property;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TriviaTemplateChoiceMapperWorker extends MapperWorker {

	@Override
	public MapperResult parseJSONObject(JSONObject jsonObject) throws JSONException {

		Map<Property, Object> properties = new HashMap<Property, Object>();

		// A choice without ID yields null; when the choice mapper returns null,
		// TriviaTemplateMapperWorker rejects the whole template, not just this choice.
		if (!jsonObject.has(ID)) {
			return null;
		}

		String identifier = jsonObject.getString(ID);
		properties.put(TriviaTemplateChoiceDao.Properties.Identifier, identifier);

		if (jsonObject.has(VALUE)) {
			properties.put(TriviaTemplateChoiceDao.Properties.Title, jsonObject.getString(VALUE));
		}

		return new MapperResult(identifier, TriviaTemplateChoice.class, properties);
	}
}
