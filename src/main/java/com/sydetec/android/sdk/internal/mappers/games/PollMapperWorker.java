/*
 * Maps a poll JSON object to a Poll MapperResult keyed by its ID value, with the participant, the
 * trigger time, the encoded answer counts and the nested template. The template is mapped by the
 * registered "PollTemplate" worker and attached under PollTemplateId. If that worker is missing or
 * fails, the whole poll yields null.
 */
package com.sydetec.android.sdk.internal.mappers.games;

import android.util.Log;

import com.sydetec.android.sdk.internal.client.mapper.MapperRegistration;
import com.sydetec.android.sdk.internal.client.mapper.MapperResult;
import com.sydetec.android.sdk.internal.client.mapper.MapperWorker;
import com.sydetec.android.sdk.internal.mappers.MapperHelper;
import com.sydetec.android.sdk.model.AnswerCounts;
import com.sydetec.android.sdk.model.Poll;
import com.sydetec.android.sdk.model.PollDao;

import de.greenrobot.dao.Property;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PollMapperWorker extends MapperWorker {

	private static final String TAG = PollMapperWorker.class.getSimpleName();

	@Override
	public MapperResult parseJSONObject(JSONObject jsonObject)
			throws JSONException {

		MapperResult result;

		// Every result is keyed by ID, so an object without it gives null rather than an
		// exception.
		if (!jsonObject.has(ID)) {
			return null;
		}
		Map<Property, Object> fields = new HashMap<Property, Object>();
		Map<Property, MapperResult> toOneRelationships = new HashMap<Property, MapperResult>();

		String key = jsonObject.getString(ID);
		fields.put(PollDao.Properties.Identifier, key);

		// extra.participant_id
		if (jsonObject.has(EXTRA)) {
			// optJSONObject gives null when EXTRA is not an object, so such a value is ignored
			// instead of throwing.
			JSONObject extras = jsonObject.optJSONObject(EXTRA);
			if (extras != null) {
				if (extras.has(PARTICIPANT)) {
					fields.put(PollDao.Properties.ParticipantId,
							extras.optString(PARTICIPANT, null));
				}
			}
		}
		// trigggered -> trigger_time
		if (jsonObject.has(TRIGGERED)) {
			Date startTime = MapperHelper.getDateFromISOFormatedString(jsonObject
					.getString(TRIGGERED));
			fields.put(PollDao.Properties.TriggerTime, startTime);
		}

		// answers -> answer_counts
		if (jsonObject.has(ANSWERS)) {
			// Each key of ANSWERS is a choice id and its value is a count: for example
			// {"c1":3,"c2":0} gives c1→3 and c2→0. The map is then turned into bytes by
			// AnswerCounts for the AnswerCounts property. getInt throws on a count that is not
			// numeric, which aborts the whole poll.
			JSONObject answersCount = jsonObject.getJSONObject(ANSWERS);
			Map<String, Integer> answersCountMap = new HashMap<String, Integer>();
			Iterator<String> iterator = answersCount.keys();
			while (iterator.hasNext()) {
				String choiceId = iterator.next();
				int count = answersCount.getInt(choiceId);
				answersCountMap.put(choiceId, count);
			}
			fields.put(PollDao.Properties.AnswerCounts,
					AnswerCounts.getBytesFromAnswerCountsMap(answersCountMap));
		}

		// template
		JSONObject template = jsonObject.optJSONObject(TEMPLATE);
		// A template without an ID is ignored, and the poll is kept without the relationship.
		if (template != null && template.has(ID)) {
			MapperWorker mapper = MapperRegistration.getSharedInstance()
					.getMapper("PollTemplate");
			if (mapper != null) {
				MapperResult res = mapper.parseJSONObject(template);
				if (res == null) {
					Log.d(TAG, "failed to map PollTemplate object");
					// A template that fails to map discards the poll too.
					return null;
				}
				toOneRelationships.put(PollDao.Properties.PollTemplateId, res);
			} else {
				Log.d(TAG, "failed to get a mapper for PollTemplate");
				return null;
			}
		}

		result = new MapperResult(key, Poll.class, fields, toOneRelationships);
		return result;
	}
}
