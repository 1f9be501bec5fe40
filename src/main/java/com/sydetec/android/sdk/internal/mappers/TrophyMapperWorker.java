/*
 * Turns a trophy JSON object into a MapperResult for the Trophy entity, keyed by ID. Each optional
 * field is copied only when its key is present, and an object without ID yields null.
 */
package com.sydetec.android.sdk.internal.mappers;

import com.sydetec.android.sdk.internal.client.mapper.MapperResult;
import com.sydetec.android.sdk.internal.client.mapper.MapperWorker;
import com.sydetec.android.sdk.model.Trophy;
import com.sydetec.android.sdk.model.TrophyDao;

import de.greenrobot.dao.Property;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TrophyMapperWorker extends MapperWorker {

	@Override
	public MapperResult parseJSONObject(JSONObject element) throws JSONException {
		MapperResult result = null;
		Map<Property, Object> fields = new HashMap<Property, Object>();
		if (element.has(ID)) {
			String trophyId = element.getString(ID);
			fields.put(TrophyDao.Properties.Identifier, trophyId);
			
			if (element.has(COUNT)) {
				int count = element.getInt(COUNT);
				fields.put(TrophyDao.Properties.TrophyCount, count);
			}
			if (element.has(GAME_TYPE)) {
				String gameType = element.getString(GAME_TYPE);
				fields.put(TrophyDao.Properties.GameType, gameType);
			}
			if (element.has(UPDATED_AT)) {
				String updateDateStr = element.getString(UPDATED_AT);
				
				// MapperHelper parses the update date string; when that yields null, the field is
				// left out of the map rather than stored as null.
				Date updateDate = MapperHelper.getDateFromISOFormatedString(updateDateStr);
				
				if (updateDate != null) {
					fields.put(TrophyDao.Properties.UpdateDate, updateDate);	
				}
			}
			if (element.has(ARTWORK)) {
				// getJSONObject throws JSONException if ARTWORK holds anything other than an
				// object, and that aborts the whole trophy.
				JSONObject jsonArtwork = element.getJSONObject(ARTWORK);
				String artwork = MapperHelper.getArtworkFromArtworkVariant(jsonArtwork);
				fields.put(TrophyDao.Properties.Artwork, artwork);
			}
			if (element.has(USER_ID)) {
				String userId = element.getString(USER_ID);
				fields.put(TrophyDao.Properties.OwnerUserId, userId);
			}
			if (element.has(GAME_TEMPLATE_ID)) {
				// The GAME_TEMPLATE_ID value is stored under the BadgeTemplateId property.
				String badgeTemplateId = element.getString(GAME_TEMPLATE_ID);
				fields.put(TrophyDao.Properties.BadgeTemplateId, badgeTemplateId);
			}

			result = new MapperResult(trophyId, Trophy.class, fields);
		}
		return result;
	}

}
