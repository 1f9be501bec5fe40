/*
 * Maps a trivia JSON object into a MapperResult for Trivia keyed by its ID. The correct answer and
 * participant from the nested EXTRA object, the trigger time and the per-choice answer counts go
 * into a property map. A nested TEMPLATE that has an ID is mapped by the registered TriviaTemplate
 * mapper and attached under TriviaTemplateId. A failure there makes the whole trivia map to null.
 */
package com.sydetec.android.sdk.internal.mappers.games;

import android.util.Log;

import com.sydetec.android.sdk.internal.client.mapper.MapperRegistration;
import com.sydetec.android.sdk.internal.client.mapper.MapperResult;
import com.sydetec.android.sdk.internal.client.mapper.MapperWorker;
import com.sydetec.android.sdk.internal.mappers.MapperHelper;
import com.sydetec.android.sdk.model.AnswerCounts;
import com.sydetec.android.sdk.model.Trivia;
import com.sydetec.android.sdk.model.TriviaDao;

import de.greenrobot.dao.Property;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TriviaMapperWorker extends MapperWorker {

	private final static String TAG = TriviaMapperWorker.class.getSimpleName();

	@Override
	public MapperResult parseJSONObject(JSONObject jsonObject) throws JSONException {

		// check for mandatory fields
		if (!jsonObject.has(ID)) {
			return null;
		}

		Map<Property, Object> properties = new HashMap<Property, Object>();
		// Holds single nested results keyed by the property that links them to this trivia; only
		// the template result is put here.
		Map<Property, MapperResult> propertyResultMap = new HashMap<Property, MapperResult>();

		// id
		String identifier = jsonObject.getString(ID);
		properties.put(TriviaDao.Properties.Identifier, identifier);

		if (jsonObject.has(EXTRA)) {
			JSONObject extra = jsonObject.optJSONObject(EXTRA);
			// optJSONObject gives null when EXTRA is not an object, so such a value is ignored
			// instead of throwing.
			if (extra != null) {
				// correct choice id
				if (extra.has(ANSWER)) {
					properties.put(TriviaDao.Properties.CorrectChoiceId, extra.optString(ANSWER, null));
				}
				if (extra.has(PARTICIPANT)) {
					properties.put(TriviaDao.Properties.ParticipantId, extra.optString(PARTICIPANT, null));
				}
			}
		}

		// trigger time
		if (jsonObject.has(TRIGGERED)) {
			// The helper parses the TRIGGERED string as an ISO-formatted date, and its result is
			// stored as TriggerTime.
			Date time = MapperHelper.getDateFromISOFormatedString(jsonObject.getString(TRIGGERED));
			properties.put(TriviaDao.Properties.TriggerTime, time);
		}

		// answer count
		if (jsonObject.has(ANSWERS)) {
			JSONObject stats = jsonObject.getJSONObject(ANSWERS);

			Map<String, Integer> answerCountMap = new HashMap<String, Integer>();
			// Each key of ANSWERS is copied with its integer count, so {"c1":3,"c2":5} gives c1=3
			// and c2=5; a non-numeric count throws JSONException. The map is then packed into
			// bytes for the AnswerCounts property.
			Iterator<String> it = stats.keys();
			while (it.hasNext()) {
				String key = it.next();
				int count = stats.getInt(key);
				answerCountMap.put(key, count);
			}

			properties.put(TriviaDao.Properties.AnswerCounts, AnswerCounts.getBytesFromAnswerCountsMap(answerCountMap));
		}

		// trivia template
		JSONObject templateJson = jsonObject.optJSONObject(TEMPLATE);
		// A TEMPLATE that is absent, not an object or without an ID is skipped, and the trivia is
		// mapped without a template link.
		if (templateJson != null) {
			if (templateJson.has(ID)) {
				// use the mapper registry to get the right mapper worker

				MapperWorker mapperWorker = MapperRegistration.getSharedInstance().getMapper("TriviaTemplate");
				if (mapperWorker == null) {
					Log.d(TAG, "failed to get a mapper for TriviaTemplate");
					return null;
				}

				// The whole template object is passed, so the template is mapped with all its
				// fields rather than from its identifier alone.
				MapperResult templateMapperResult = mapperWorker.parseJSONObject(templateJson);
				if (templateMapperResult == null) {
					Log.d(TAG, "failed to map TriviaTemplate object");
					return null;
				}
				propertyResultMap.put(TriviaDao.Properties.TriviaTemplateId, templateMapperResult);
			}
		}

		return new MapperResult(identifier, Trivia.class, properties, propertyResultMap);
	}
}
