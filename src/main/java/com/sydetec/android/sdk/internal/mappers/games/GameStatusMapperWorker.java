/*
 * Maps the ITEMS array of game objects by passing each one through the registered "Game" worker
 * and collecting the results that are not null. The single-object form is unsupported and returns
 * null.
 */
package com.sydetec.android.sdk.internal.mappers.games;

import android.util.Log;

import com.sydetec.android.sdk.internal.client.mapper.MapperRegistration;
import com.sydetec.android.sdk.internal.client.mapper.MapperResult;
import com.sydetec.android.sdk.internal.client.mapper.MapperWorker;
import com.sydetec.android.sdk.internal.client.mapper.MultiMapperWorker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameStatusMapperWorker extends MultiMapperWorker {

	private static final String TAG = GameStatusMapperWorker.class
			.getSimpleName();

	@Override
	public MapperResult parseJSONObject(JSONObject jsonObject)
			throws JSONException {

		return null;
	}

	@Override
	public List<MapperResult> parseMultiJSONObject(JSONObject jsonObject)
			throws JSONException {
		List<MapperResult> resultList = null;

		if (!jsonObject.has(ITEMS)) {
			return resultList;
		}

		// array games
		JSONArray games = jsonObject.optJSONArray(ITEMS);
		// When ITEMS is not an array, optJSONArray gives null and an empty list is returned,
		// whereas a missing ITEMS returns null.
		resultList = new ArrayList<MapperResult>();

		if (games != null) {
			MapperWorker mapper = MapperRegistration.getSharedInstance()
					.getMapper("Game");
			if (mapper != null) {
				for (int i = 0; i < games.length(); i++) {
					MapperResult res = mapper.parseJSONObject(games
							.getJSONObject(i));
					// A game that fails to map is logged and skipped; the other games are still
					// kept.
					if (res == null) {
						Log.d(TAG, "failed to map a game object");
					} else {
						resultList.add(res);
					}
				}
			} else {
				Log.d(TAG, "failed to get a mapper for Game");
				// A missing Game worker turns the whole result into null, even when the array is
				// empty.
				resultList = null;
			}
		}

		return resultList;
	}
}
