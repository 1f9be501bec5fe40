/*
 * Reads a check response whose ITEMS object maps game keys to entries carrying a TYPE and an
 * ANSWER. It produces one partial MapperResult per entry that sets only the user's answer state on
 * the matching Question, Trivia, Poll, Badge or Rating. Entries of an unknown type are logged and
 * skipped. Only the multi-object form is supported.
 */
package com.sydetec.android.sdk.internal.mappers.games;

import android.util.Log;

import com.sydetec.android.sdk.internal.client.mapper.MapperResult;
import com.sydetec.android.sdk.internal.client.mapper.MultiMapperWorker;
import com.sydetec.android.sdk.model.Badge;
import com.sydetec.android.sdk.model.BadgeDao;
import com.sydetec.android.sdk.model.Poll;
import com.sydetec.android.sdk.model.PollDao;
import com.sydetec.android.sdk.model.Question;
import com.sydetec.android.sdk.model.QuestionDao;
import com.sydetec.android.sdk.model.Rating;
import com.sydetec.android.sdk.model.RatingDao;
import com.sydetec.android.sdk.model.Trivia;
import com.sydetec.android.sdk.model.TriviaDao;

import de.greenrobot.dao.Property;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GameCheckMapper extends MultiMapperWorker {

	private static final String TAG = GameCheckMapper.class.getSimpleName();

	@Override
	public MapperResult parseJSONObject(JSONObject jsonObject)
			throws JSONException {

		// Always null: a check response has to be read through parseMultiJSONObject.
		return null;
	}

	@Override
	public List<MapperResult> parseMultiJSONObject(JSONObject jsonObject)
			throws JSONException {
		List<MapperResult> mappedGames = null;
		// A response without ITEMS gives null, not an empty list.
		if (!jsonObject.has(ITEMS)) {
			return mappedGames;
		}

		JSONObject games = jsonObject.getJSONObject(ITEMS);
		// Capacity comes from the key count; skipped entries leave the list shorter than that.
		mappedGames = new ArrayList<MapperResult>(games.length());

		Iterator<String> keySet = games.keys();
		while (keySet.hasNext()) {
			String key = keySet.next();
			// The JSON key itself becomes the entity key, so an entry under "abc" whose type is
			// BADGE yields a Badge result keyed "abc".
			JSONObject gameDict = games.getJSONObject(key);
			String gameType = gameDict.getString(TYPE);
			Class<?> entity = null;
			Map<Property, Object> properties = new HashMap<Property, Object>();
			if (gameType.equals(QUESTION)) {
				entity = Question.class;
				// getString throws JSONException when ANSWER is missing, which aborts the whole
				// batch rather than just this entry.
				properties.put(QuestionDao.Properties.UserSelectedChoiceId,
						gameDict.getString(ANSWER));
			} else if (gameType.equals(TRIVIA)) {
				entity = Trivia.class;
				properties.put(TriviaDao.Properties.UserSelectedChoiceId,
						gameDict.getString(ANSWER));
			} else if (gameType.equals(POLL)) {
				entity = Poll.class;
				properties.put(PollDao.Properties.UserSelectedChoiceId,
						gameDict.getString(ANSWER));
			} else if (gameType.equals(BADGE)) {
				entity = Badge.class;
				// For badges the answer's value is ignored: HasBeenCaught is true when ANSWER is
				// present and false when it is absent.
				properties.put(BadgeDao.Properties.HasBeenCaught,
						gameDict.has(ANSWER));
			} else if (gameType.equals(RATING)) {
				entity = Rating.class;
				// getInt throws JSONException when the answer is missing or not numeric, ending
				// the whole batch.
				properties.put(RatingDao.Properties.RatingValue,
						gameDict.getInt(ANSWER));
			} else {
				Log.d(TAG, "skipping unknown game type: " + gameType);
				continue;
			}

			MapperResult res = new MapperResult(key, entity, properties);
			mappedGames.add(res);
		}

		return mappedGames;
	}
}
