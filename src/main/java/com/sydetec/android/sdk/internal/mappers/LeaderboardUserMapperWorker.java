/*
 * Maps one leaderboard entry into a LeaderboardUser result, linked to its user by a to-one UserId
 * relationship. The nested MEMBER object is parsed by the registry's "User" worker. The entry key
 * joins the leaderboard id, "::" and the member id, so the same user has a separate entry on each
 * leaderboard. setLeaderboardId must be called first; LeaderboardMapperWorker does this before it
 * parses its entries.
 */
package com.sydetec.android.sdk.internal.mappers;

import android.util.Log;

import com.sydetec.android.sdk.internal.client.mapper.MapperRegistration;
import com.sydetec.android.sdk.internal.client.mapper.MapperResult;
import com.sydetec.android.sdk.internal.client.mapper.MapperWorker;
import com.sydetec.android.sdk.model.LeaderboardUser;
import com.sydetec.android.sdk.model.LeaderboardUserDao;

import de.greenrobot.dao.Property;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LeaderboardUserMapperWorker extends MapperWorker {

	private String leaderboardId;
	private static final String TAG = LeaderboardUserMapperWorker.class.getName();
	
	public void setLeaderboardId(String leaderboardId) {
		this.leaderboardId = leaderboardId;
	}

	@Override
	public MapperResult parseJSONObject(JSONObject objectJSON)
			throws JSONException {

		MapperResult result = null;

		Map<Property, Object> fields = new HashMap<Property, Object>();
		Map<Property, MapperResult> toOneRelationships = new HashMap<Property, MapperResult>();

		// An entry whose MEMBER is missing, is not an object, or has no id is skipped by returning
		// null, without throwing.
		if (!objectJSON.has(MEMBER)) {
			return result;
		}
		
		JSONObject jsonUser = objectJSON.optJSONObject(MEMBER);
		if (jsonUser == null) {
			return result;
		}

		if (!jsonUser.has(ID)) {
			return result;
		}

		// For example, leaderboard "lb1" and member id "u5" give "lb1::u5".
		String key = leaderboardId + "::" + jsonUser.getString(ID);

		fields.put(LeaderboardUserDao.Properties.Identifier, key);

		MapperWorker workerMapper = MapperRegistration
				.getSharedInstance().getMapper("User");
		if (workerMapper == null) {
			Log.d(TAG, "failed to get a mapper for User");
			return null;
		}

		MapperResult res = workerMapper.parseJSONObject(jsonUser);
		if (res == null || res.key == null || res.key.trim().length() == 0) {
			Log.d(TAG, "failed to map User object");
			return null;
		}

		toOneRelationships.put(LeaderboardUserDao.Properties.UserId, res);

		// Score and rank are optional. When present, getInt throws JSONException for values that
		// are not numbers, and the exception propagates to the caller.
		if(objectJSON.has(SCORE)) {
			fields.put(LeaderboardUserDao.Properties.Points, objectJSON.getInt(SCORE));
		}
		
		if(objectJSON.has(RANK)) {
			fields.put(LeaderboardUserDao.Properties.Rank, objectJSON.getInt(RANK));
		}
		
		result = new MapperResult(key, LeaderboardUser.class, fields, toOneRelationships);

		return result;
	}

}
