/*
 * Maps a lobby tag menu entry, using its "tag" value both as the record identifier and as the Tag
 * field, and copies "title" when present. Only a missing tag yields null. The tag string is not
 * checked for blankness, so whatever string is present becomes the key.
 */
package com.sydetec.android.sdk.internal.mappers;

import com.sydetec.android.sdk.internal.client.mapper.MapperResult;
import com.sydetec.android.sdk.internal.client.mapper.MapperWorker;
import com.sydetec.android.sdk.model.LobbyTagMenuItem;
import com.sydetec.android.sdk.model.LobbyTagMenuItemDao;

import de.greenrobot.dao.Property;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LobbyTagMenuItemMapperWorker extends MapperWorker {

	@Override
	public MapperResult parseJSONObject(JSONObject objectJSON)
			throws JSONException {
		
		MapperResult result = null;

		if(!objectJSON.has("tag"))
			return result;		
		
		Map<Property , Object> fields = new HashMap<Property, Object>();
				
		String key = objectJSON.getString("tag");
		
		fields.put(LobbyTagMenuItemDao.Properties.Identifier, key);
		fields.put(LobbyTagMenuItemDao.Properties.Tag, key);
		// An absent title leaves the Title field out of the map entirely.
		if(objectJSON.has("title")) {
			fields.put(LobbyTagMenuItemDao.Properties.Title, objectJSON.optString("title"));
		}
		
		result = new MapperResult(key, LobbyTagMenuItem.class, fields);
		return result;
	}

}
