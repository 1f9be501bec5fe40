package com.sydetec.android.sdk.internal.mappers;

import com.sydetec.android.sdk.internal.client.mapper.MapperResult;
import com.sydetec.android.sdk.internal.client.mapper.MapperWorker;
import com.sydetec.android.sdk.model.TweetMedia;
import com.sydetec.android.sdk.model.TweetMediaDao;

import de.greenrobot.dao.Property;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// There is a mapper that creates a relationship of TweetMedia to Tweet.
public class TweetMediaMapperWorker extends MapperWorker {
	
	// TweetMedia does not have specific id attribute (it uses the string value of its media_url attribute instead).
	// Therefore we need the associated Tweet's identifier to be able to create a relationship.
	// However, we cannot get that at this point so this mapper needs to be 
	// initiated with the associated Tweet' id, setTweetId(id).
	private String tweetId = null;
	
	/**
	 * Call this before parsing each tweet's media. The value stays set between calls, so media
	 * parsed without a fresh call get the previous tweet's ID.
	 */
	public void setTweetId(final String tweetId) {
		this.tweetId = tweetId;
	}

	@Override
	public MapperResult parseJSONObject(JSONObject object) throws JSONException {
		MapperResult result = null;
		Map<Property, Object> fields = new HashMap<Property, Object>();

		// Media without a media URL return null, and TweetMapperWorker then drops the whole tweet.
		// The URL also serves as the key.
		if (object.has(MEDIA_URL)) {
			String mediaUrl = object.getString(MEDIA_URL);
			
			fields.put(TweetMediaDao.Properties.MediaUrl, mediaUrl);
			fields.put(TweetMediaDao.Properties.TweetId, this.tweetId); // we set this value from the outside.

			if (object.has(THUMBNAIL_URL)) {
				// Backslashes are removed from the thumbnail and MP4 URLs, in the same way as the
				// profile image URL in TweetMapperWorker.
				String thumbnailUrl = object.optString(THUMBNAIL_URL, null);
				thumbnailUrl = thumbnailUrl.replaceAll("\\\\", "");
				fields.put(TweetMediaDao.Properties.ThumbnailUrl, thumbnailUrl);
			}
			if (object.has(MP4_URL)) {
				String mp4Url = object.optString(MP4_URL, null);
				mp4Url = mp4Url.replaceAll("\\\\", "");
				fields.put(TweetMediaDao.Properties.Mp4Url, mp4Url);
			}
			if (object.has(VIDEO)) {
				boolean isVideo = object.optBoolean(VIDEO);
				fields.put(TweetMediaDao.Properties.Video, isVideo);
			}

			// url is the identifier for Tweet Media
			result = new MapperResult(mediaUrl, TweetMedia.class, fields, null);
		}

		return result;
	}

}
