/*
 * Maps a leaderboard tag menu entry, using its "tag" value both as the record identifier and as
 * the Tag field, and copies an optional title. A missing, empty or whitespace-only tag yields
 * null, so a record is never produced without a usable key.
 */
package com.sydetec.android.sdk.internal.mappers;

import com.sydetec.android.sdk.internal.client.mapper.MapperResult;
import com.sydetec.android.sdk.internal.client.mapper.MapperWorker;
import com.sydetec.android.sdk.model.LeaderboardTagMenuItem;
import com.sydetec.android.sdk.model.LeaderboardTagMenuItemDao;

import de.greenrobot.dao.Property;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LeaderboardTagMenuItemMapperWorker extends MapperWorker {

	@Override
	public MapperResult parseJSONObject(JSONObject objectJSON)
			throws JSONException {
		
		MapperResult result = null;

		if(!objectJSON.has("tag"))
			return result;		
		
		Map<Property , Object> fields = new HashMap<Property, Object>();
				
		String key = objectJSON.getString("tag");
		
		if(key == null || key.trim().length() == 0)
			return result;
		
		fields.put(LeaderboardTagMenuItemDao.Properties.Identifier, key);
		fields.put(LeaderboardTagMenuItemDao.Properties.Tag, key);
		// An absent title leaves the Title field out of the map entirely.
		if(objectJSON.has("title")) {
			fields.put(LeaderboardTagMenuItemDao.Properties.Title, objectJSON.optString("title"));
		}
		
		result = new MapperResult(key, LeaderboardTagMenuItem.class, fields);
		return result;
	}

}
