/*
 * Turns one achievement JSON object into a MapperResult of plain fields with no relationships,
 * keyed by its ID value. Objects without an ID yield null.
 */
package com.sydetec.android.sdk.internal.mappers;

import com.sydetec.android.sdk.internal.client.mapper.MapperResult;
import com.sydetec.android.sdk.internal.client.mapper.MapperWorker;
import com.sydetec.android.sdk.model.Achievement;
import com.sydetec.android.sdk.model.AchievementDao;

import de.greenrobot.dao.Property;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maps the achievement related JSON returned by the API.
 */
public class AchievementMapperWorker extends MapperWorker {

    @Override
    public MapperResult parseJSONObject(JSONObject jsonObject) throws JSONException {
        MapperResult result = null;

        Map<Property, Object> fields = new HashMap<Property, Object>();
        if (jsonObject.has(ID)) {
            String key = jsonObject.getString(ID);
            // The key is also the primary-key value MergerTask queries, so an existing achievement
            // row is updated rather than duplicated.
            fields.put(AchievementDao.Properties.Identifier, key);
            if (jsonObject.has(TITLE)) {
                fields.put(AchievementDao.Properties.Title, jsonObject.optString(TITLE, null));
            }
            if (jsonObject.has(TAGS)) {
                fields.put(AchievementDao.Properties.Tags, jsonObject.optString(TAGS));
            }
            if (jsonObject.has(ARTWORK)) {
                // optJSONObject gives null when the artwork entry is not an object. The artwork
                // URL is stored only when MapperHelper returns a string, so when none is returned
                // the merge leaves the row's existing value untouched.
                JSONObject artwork = jsonObject.optJSONObject(ARTWORK);

                String congratsArtworkString = MapperHelper.getArtworkFromArtworkVariant(artwork);
                if (congratsArtworkString != null) {
                    fields.put(AchievementDao.Properties.ArtworkURLString, congratsArtworkString);
                }

            }

            result = new MapperResult(key, Achievement.class, fields);
        }
        return result;
    }
}
