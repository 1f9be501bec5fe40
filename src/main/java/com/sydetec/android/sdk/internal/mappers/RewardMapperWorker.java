/*
 * Turns one reward JSON object into a MapperResult for the Reward entity, keyed by its ID string,
 * with a map from RewardDao properties to the values read. Every other field is optional and is
 * copied only when its key is present, so an absent key leaves the property out of the map instead
 * of storing null. An object without ID yields null.
 */
package com.sydetec.android.sdk.internal.mappers;

import com.sydetec.android.sdk.internal.client.mapper.MapperResult;
import com.sydetec.android.sdk.internal.client.mapper.MapperWorker;
import com.sydetec.android.sdk.model.Reward;
import com.sydetec.android.sdk.model.RewardDao;

import de.greenrobot.dao.Property;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardMapperWorker extends MapperWorker {

	@Override
	public MapperResult parseJSONObject(JSONObject element) throws JSONException {
		MapperResult result = null;
		// The map is allocated before the ID check, so when ID is missing it is simply dropped and
		// the method returns null.
		Map<Property, Object> fields = new HashMap<Property, Object>();
		if (element.has(ID)) {
			String rewardId = element.getString(ID);
			fields.put(RewardDao.Properties.Identifier, rewardId);
			
			if (element.has(TITLE)) {
				String title = element.getString(TITLE);
				fields.put(RewardDao.Properties.Title, title);
			}
			if (element.has(COST)) {
				// getInt throws JSONException when the value can't be read as a number, which
				// aborts the whole reward instead of skipping the field.
				int cost = element.getInt(COST);
				fields.put(RewardDao.Properties.Cost, cost);
			}
			if (element.has(HAS_INVENTORY)) {
				boolean hasInventory = element.getBoolean(HAS_INVENTORY);
				fields.put(RewardDao.Properties.HasInventory, hasInventory);
			}
			if (element.has(INVENTORY)) {
				int inventoryCount = element.getInt(INVENTORY);
				fields.put(RewardDao.Properties.InventoryCount, inventoryCount);
			}
			if (element.has(DESCRIPTION)) {
				String description = element.getString(DESCRIPTION);
				fields.put(RewardDao.Properties.Description, description);
			}
			if (element.has(LEGAL_TERMS)) {
				String legalTerms = element.getString(LEGAL_TERMS);
				fields.put(RewardDao.Properties.LegalTerms, legalTerms);
			}
			if (element.has(INDEX)) {
				int index = element.getInt(INDEX);
				fields.put(RewardDao.Properties.Index, index);
			}
			if (element.has(ARTWORK)) {
				// All three artwork keys follow one pattern: each must hold a JSON object, which
				// MapperHelper reduces to a single artwork string stored under its own property.
				JSONObject jsonArtwork = element.getJSONObject(ARTWORK);
				String listArtwork = MapperHelper.getArtworkFromArtworkVariant(jsonArtwork);
				fields.put(RewardDao.Properties.ListArtwork, listArtwork);
			}
			if (element.has(ARTWORK_BG)) {
				JSONObject jsonArtwork = element.getJSONObject(ARTWORK_BG);
				String backgroundArtwork = MapperHelper.getArtworkFromArtworkVariant(jsonArtwork);
				fields.put(RewardDao.Properties.BackgroundArtwork, backgroundArtwork);
			}
			if (element.has(ARTWORK_DETAIL)) {
				JSONObject jsonArtwork = element.getJSONObject(ARTWORK_DETAIL);
				String detailArtwork = MapperHelper.getArtworkFromArtworkVariant(jsonArtwork);
				fields.put(RewardDao.Properties.DetailArtwork, detailArtwork);
			}

			// The ID serves as both the result key and the Identifier field, so an object holding
			// only ID gives a map with just that one entry.
			result = new MapperResult(rewardId, Reward.class, fields);
		}
		return result;
	}

}
