/*
 * Maps a tweet JSON object into a MapperResult for the Tweet entity, keyed by EPOCH_ID rather than
 * ID, and attaches its media as a one-to-many relationship. Plain fields and the nested user's
 * names and image come straight from the JSON. Each element of the entities' MEDIA array is mapped
 * by the registered "TweetMedia" mapper after that mapper's tweet id is set to the epoch id. If
 * that mapper can't be found, or any one media item fails to map, the whole tweet returns null.
 */
package com.sydetec.android.sdk.internal.mappers;

import android.util.Log;

import com.sydetec.android.sdk.internal.client.mapper.MapperRegistration;
import com.sydetec.android.sdk.internal.client.mapper.MapperResult;
import com.sydetec.android.sdk.internal.client.mapper.MapperWorker;
import com.sydetec.android.sdk.model.Tweet;
import com.sydetec.android.sdk.model.TweetDao;
import com.sydetec.android.sdk.model.TweetMediaDao;

import de.greenrobot.dao.Property;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TweetMapperWorker extends MapperWorker {
	
	private static final String TAG = TweetMapperWorker.class.getName();

	@Override
	public MapperResult parseJSONObject(JSONObject object) throws JSONException {
		MapperResult result = null;
		// Without EPOCH_ID the tweet yields null even when ID is present; ID only adds an
		// Identifier field.
		if (object.has(EPOCH_ID)) {
			String tweetEpochId = object.getString(EPOCH_ID);

			Map<Property, Object> fields = new HashMap<Property, Object>();
			fields.put(TweetDao.Properties.EpochId, tweetEpochId);

			if (object.has(TEXT)) {
				String tweetText = object.getString(TEXT);
				fields.put(TweetDao.Properties.Text, tweetText);
			}
			if (object.has(EVENT_ID)) {
				String tweetEventId = object.getString(EVENT_ID);
				fields.put(TweetDao.Properties.EventId, tweetEventId);
			}
			if (object.has(ID)) {
				String tweetId = object.getString(ID);
				fields.put(TweetDao.Properties.Identifier, tweetId);
			}

			if (object.has(GM_ADDED_DATE)) {
				String gmAddedDateStr = object.getString(GM_ADDED_DATE);
				Date gmAddedDate = MapperHelper.getDateFromISOFormatedString(gmAddedDateStr);
				fields.put(TweetDao.Properties.GmAddedDate, gmAddedDate);
			}

			if (object.has(FAVOURITES_COUNT)) {
				int favoritesCount = object.getInt(FAVOURITES_COUNT);
				fields.put(TweetDao.Properties.FavoritesCount, favoritesCount);
			}

			if (object.has(RETWEET_COUNT)) {
				int retweetCount = object.getInt(RETWEET_COUNT);
				fields.put(TweetDao.Properties.RetweetsCount, retweetCount);
			}

			JSONObject userJson = object.optJSONObject(USER);
			if (userJson != null) {
				if (userJson.has(SCREEN_NAME)) {
					String twitterUserName = userJson.getString(SCREEN_NAME);
					fields.put(TweetDao.Properties.UserName, twitterUserName);
				}
				if (userJson.has(NAME)) {
					String fullName = userJson.getString(NAME);
					fields.put(TweetDao.Properties.FullName, fullName);
				}
				if (userJson.has(PROFILE_IMAGE_URL)) {
					String profileImageUrl = userJson.getString(PROFILE_IMAGE_URL);

					// Strip backslashes from the url.
					profileImageUrl = profileImageUrl.replaceAll("\\\\", "");

					fields.put(TweetDao.Properties.ProfileImageUrl, profileImageUrl);
				}
			}

			// This map is created even when there is no media, so the result carries it in that
			// case too, empty.
			Map<Property, List<MapperResult>> oneToManyRelationships = new HashMap<Property, List<MapperResult>>();

			JSONObject entitiesJson = object.optJSONObject(ENTITIES);
			// Media data
			if (entitiesJson != null) {
				JSONArray mediaArray = entitiesJson.optJSONArray(MEDIA);
				if (mediaArray != null) {

					MapperWorker mediaMapper = MapperRegistration.getSharedInstance().getMapper("TweetMedia");
					if (mediaMapper == null) {
						Log.d(TAG, "failed to get a mapper for TweetMedia");
						return null;
					}

					((TweetMediaMapperWorker) mediaMapper).setTweetId(tweetEpochId);

					List<MapperResult> tweetMediaResults = new ArrayList<MapperResult>();

					for (int i = 0; i < mediaArray.length(); i++) {
						JSONObject mediaJson = mediaArray.getJSONObject(i);

						MapperResult res = mediaMapper.parseJSONObject(mediaJson);

						// TweetMediaMapperWorker returns null for an item without MEDIA_URL, and
						// one such item drops the whole tweet, not just that media.
						if (res == null) {
							Log.d(TAG, "failed to map TweetMedia object");
							return null;
						}

						tweetMediaResults.add(res);
					}

					oneToManyRelationships.put(TweetMediaDao.Properties.TweetId, tweetMediaResults);
				}
			}

			result = new MapperResult(tweetEpochId, Tweet.class, fields, null, oneToManyRelationships);
		}
		return result;
	}

}
