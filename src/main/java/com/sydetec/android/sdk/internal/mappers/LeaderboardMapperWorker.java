/*
 * Maps a leaderboard JSON object and its ranked entries into a Leaderboard result, with the
 * entries held as a one-to-many list keyed on LeaderboardId. Entries come from the ITEMS array
 * when it is present. Otherwise the whole TOP array is taken, and each AROUND entry is appended
 * only if its member id is not already among the top entries. Each entry goes through the
 * registry's "LeaderboardUser" worker after that worker's leaderboard id is set, and if any entry
 * fails to map, the whole leaderboard comes back as null.
 */
package com.sydetec.android.sdk.internal.mappers;

import android.util.Log;

import com.sydetec.android.sdk.internal.client.mapper.MapperRegistration;
import com.sydetec.android.sdk.internal.client.mapper.MapperResult;
import com.sydetec.android.sdk.internal.client.mapper.MapperWorker;
import com.sydetec.android.sdk.model.Leaderboard;
import com.sydetec.android.sdk.model.LeaderboardDao;
import com.sydetec.android.sdk.model.LeaderboardUserDao;

import de.greenrobot.dao.Property;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaderboardMapperWorker extends MapperWorker {

	private static String TAG = LeaderboardMapperWorker.class.getName();
	
	@Override
	public MapperResult parseJSONObject(JSONObject objectJSON)
			throws JSONException {

		MapperResult result = null;

		// Without an id there is no key, so nothing is mapped.
		if(!objectJSON.has(ID))
			return result;
				
		Map<Property , Object> fields = new HashMap<Property, Object>();
		Map<Property , List<MapperResult>> oneToManyRelationships = new HashMap<Property, List<MapperResult>>();
		
		String key = objectJSON.getString(ID);
		
		fields.put(LeaderboardDao.Properties.Identifier, key);
		
		// The event id is derived from the leaderboard key itself; see getEventId.
		final String eventId = getEventId(key);
		
		fields.put(LeaderboardDao.Properties.EventId, eventId);
		
		JSONArray leaderboardUsersJSON = null;
		// ITEMS takes precedence; TOP and AROUND are read only when ITEMS is absent.
		if(objectJSON.has(ITEMS))
		{
			leaderboardUsersJSON = objectJSON.getJSONArray(ITEMS);
		}
		else
		{
			JSONArray top = null;
			if (objectJSON.has(TOP)) 
			{
				top = objectJSON.getJSONArray(TOP);
			}
			
			JSONArray around = null;
			if(objectJSON.has(AROUND))
			{
				around = objectJSON.getJSONArray(AROUND);
			}
			
			JSONArray merged = new JSONArray();
			
	        if(top != null)
	        {
	            for(int i = 0; i < top.length(); i++)
	            {
	                JSONObject obj = top.getJSONObject(i);
	                merged.put(obj);
	            }
	        }
	        
	        if(around != null)
	        {
	            for(int i = 0; i < around.length(); i++)
	            {
	                // An around entry is kept only when it has a member id and no top entry stops
	                // it, so a member ranked in both arrays is listed once.
	                boolean add = false;
	                JSONObject obj = around.getJSONObject(i);
	                final String identifier = this._getMemberIdOfJSONObject(obj);
	                if(identifier != null)
	                {
	                    add = true;
	                    for(int j = 0; top != null && j < top.length(); j++)
	                    {
	                        JSONObject topObj = top.getJSONObject(j);
	                        final String memberId = this._getMemberIdOfJSONObject(topObj);
	                        if(memberId == null || memberId.equals(identifier))
	                        {
	                            add = false;
	                            break;
	                        }       
	                    }
	                }
	                
	                if(add)
	                {
	                    merged.put(obj);
	                }
	            }
	        }
	        
	        // If the merge yields nothing, leaderboardUsersJSON stays null and the result carries
	        // no user relationship at all, not an empty list.
	        if(merged.length() > 0)
	        {
	            leaderboardUsersJSON = merged;
	        }
		}
        
      
		if(leaderboardUsersJSON != null)
		{
			LeaderboardUserMapperWorker workerMapper = (LeaderboardUserMapperWorker) MapperRegistration.getSharedInstance().getMapper("LeaderboardUser");
			if(workerMapper == null) {
				Log.d(TAG, "failed to get a mapper for LeaderboardUser");
				return null;
			}
			// This must come before the loop, because the user worker builds each entry key from
			// this leaderboard id.
			workerMapper.setLeaderboardId(key);
			List<MapperResult> leaderBoardUserList = new ArrayList<MapperResult>();
			for(int i = 0; i< leaderboardUsersJSON.length(); i++) {
				JSONObject leaderboardUserObject = leaderboardUsersJSON.getJSONObject(i);
				MapperResult res = workerMapper.parseJSONObject(leaderboardUserObject);
				if(res == null || res.key == null || res.key.trim().length() == 0) {
					Log.d(TAG, "failed to map LeaderboardUser object");
					return null;
				}
				leaderBoardUserList.add(res);
			}
			oneToManyRelationships.put(LeaderboardUserDao.Properties.LeaderboardId, leaderBoardUserList);	
		}
		
		result = new MapperResult(key, Leaderboard.class, fields, null, oneToManyRelationships);
		return result;
	}
	
	/**
	 * Keys starting with "tournament" yield their third colon-separated part, so "tournament:x:e7"
	 * gives "e7", or null when there are fewer than three parts; keys starting with "global" yield
	 * null; any other key is returned as the event id.
	 */
	private String getEventId(String leaderboardId) {
		String result = leaderboardId;
		if (leaderboardId.startsWith("tournament")) {
			String[] splitId = leaderboardId.split(":");
			result = splitId.length > 2 ? splitId[2] : null;
		} else if (leaderboardId.startsWith("global")) {
			result = null;
		}
		return result;
	}
	
	/**
	 * Returns the id of the nested MEMBER object, or null when MEMBER is missing, is not an
	 * object, or has no id.
	 */
	private String _getMemberIdOfJSONObject(JSONObject json) throws JSONException
	{
		if(json.has(MEMBER))
		{
			final JSONObject member = json.optJSONObject(MEMBER);
			if(member != null && member.has(ID))
			{
				return member.getString(ID);
			}
		}
		
		return null;
	}

}
