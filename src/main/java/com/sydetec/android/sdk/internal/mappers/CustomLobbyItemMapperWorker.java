/*
 * Maps one custom lobby item JSON object to a MapperResult of fields only: identifier, position
 * index, title, link URL, skinned artwork and whether the artwork carries its own title. Without
 * an id it returns null.
 */
package com.sydetec.android.sdk.internal.mappers;

import com.sydetec.android.sdk.internal.client.mapper.MapperResult;
import com.sydetec.android.sdk.internal.client.mapper.MapperWorker;
import com.sydetec.android.sdk.model.CustomLobbyItem;
import com.sydetec.android.sdk.model.CustomLobbyItemDao;

import de.greenrobot.dao.Property;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maps custom lobby items received from the server.
 */
public class CustomLobbyItemMapperWorker extends MapperWorker {

    public static String LOBBY_KEY = "shared-lobby";

    @Override
    public MapperResult parseJSONObject(JSONObject jsonObject) throws JSONException {
        MapperResult result = null;

        Map<Property, Object> fields = new HashMap<Property, Object>();
        if (jsonObject.has("id")) {
            String key = jsonObject.getString("id");
            fields.put(CustomLobbyItemDao.Properties.Identifier, key);

            if (jsonObject.has("index")) {
                // has has already confirmed the key, so optInt yields the number, or 0 if the
                // value is not numeric. The boxed Integer's class must match the setter parameter
                // that MergerTask looks up by reflection.
                int index = jsonObject.optInt("index");
                fields.put(CustomLobbyItemDao.Properties.Index, index);
            }

            if (jsonObject.has("title")) {
                String title = jsonObject.getString("title");
                fields.put(CustomLobbyItemDao.Properties.Title, title);
            }

            if (jsonObject.has("url")) {
                String url = jsonObject.getString("url");
                fields.put(CustomLobbyItemDao.Properties.Url, url);
            }

            if (jsonObject.has("artwork")) {
                // Artwork here is an array of skinned variants, unlike the single-object artwork
                // of the other mappers. A null URL from MapperHelper is still put into the map,
                // and MergerTask then skips it with a log entry.
                JSONArray artwork = jsonObject.getJSONArray("artwork");

                String congratsArtworkString = MapperHelper.getArtworkFromSkinnedArtworkVariant(artwork);
                fields.put(CustomLobbyItemDao.Properties.Artwork, congratsArtworkString);
            }

            if (jsonObject.has("artwork_title")) {
                // getBoolean throws JSONException when the value cannot be read as a boolean, and
                // the exception leaves parseJSONObject.
                Boolean hasArtworkTitle = jsonObject.getBoolean("artwork_title");
                fields.put(CustomLobbyItemDao.Properties.HasArtworkTitle, hasArtworkTitle);
            }

            result = new MapperResult(key, CustomLobbyItem.class, fields, null);
        }

        return result;
    }

}
