/*
 * Reads an event's scoreboard JSON into a MapperResult for the Event entity, keyed by ID, with an
 * optional period, per-user scores and state. Without ID it returns null.
 */
package com.sydetec.android.sdk.internal.mappers;

import com.sydetec.android.sdk.internal.client.mapper.MapperResult;
import com.sydetec.android.sdk.internal.client.mapper.MapperWorker;
import com.sydetec.android.sdk.internal.mappers.serialize.Scores;
import com.sydetec.android.sdk.model.Event;
import com.sydetec.android.sdk.model.EventDao;

import de.greenrobot.dao.Property;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ScoreboardMapperWorker extends MapperWorker {

	@Override
	public MapperResult parseJSONObject(JSONObject object) throws JSONException {
		MapperResult result = null;
		if (object.has(ID)) {
			Map<Property, Object> fields = new HashMap<Property, Object>();
			
			String scoreGroupId = object.getString(ID);
			fields.put(EventDao.Properties.Identifier, scoreGroupId);
			
			// optJSONObject gives null when SCOREBOARD is absent or is not an object, and the
			// event is then mapped with only its identifier and state.
			JSONObject scoreboard = object.optJSONObject(SCOREBOARD);

			if (scoreboard != null) {
				if (scoreboard.has(PERIOD)) {
					String scoreGroupPeriod = scoreboard.optString(PERIOD);

					// The trim check drops blank periods such as "" or "  ", so no blank period id
					// is stored.
					if (scoreGroupPeriod != null && scoreGroupPeriod.trim().length() != 0) {
						fields.put(EventDao.Properties.EventPeriodId, scoreGroupPeriod);
					}
				}

				if (scoreboard.has(SCORES)) {
					JSONObject scoresJson = scoreboard.getJSONObject(SCORES);
					Map<String, Integer> scores = new HashMap<String, Integer>();

					// Each key of the scores object is a user id and its value is that user's
					// score; getInt throws on a non-numeric score. For {"u1": 3, "u2": 5} the map
					// holds two entries and is stored in the byte form that
					// Scores.getBytesFromScoreMap returns.
					for (Iterator<String> it = scoresJson.keys(); it.hasNext();) {
						String userId = it.next();
						int userScore = scoresJson.getInt(userId);

						scores.put(userId, userScore);
					}

					fields.put(EventDao.Properties.Scores, Scores.getBytesFromScoreMap(scores));
				}
			}
			
			if (object.has(STATE)) {
				fields.put(EventDao.Properties.State, object.getString(STATE));
			}

			result = new MapperResult(scoreGroupId, Event.class, fields);
		}

		return result;
	}

}
