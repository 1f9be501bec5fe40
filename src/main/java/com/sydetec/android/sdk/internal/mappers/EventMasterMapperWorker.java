/*
 * Maps an event master JSON object to an EventMaster result keyed by its ID value, copying the
 * names and two artwork URLs into fields. It returns null when the ID key is absent and passes no
 * relationships.
 */
package com.sydetec.android.sdk.internal.mappers;

import com.sydetec.android.sdk.internal.client.mapper.MapperResult;
import com.sydetec.android.sdk.internal.client.mapper.MapperWorker;
import com.sydetec.android.sdk.model.EventMaster;
import com.sydetec.android.sdk.model.EventMasterDao;

import de.greenrobot.dao.Property;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EventMasterMapperWorker extends MapperWorker {

	@Override
	public MapperResult parseJSONObject(JSONObject json) throws JSONException {
		MapperResult result = null;
		final Map<Property, Object> fields = new HashMap<Property, Object>();
		if(json.has(ID)){
			String key = json.getString(ID);
			fields.put(EventMasterDao.Properties.Identifier, key);
			if(json.has(FIRST_NAME)){
				fields.put(EventMasterDao.Properties.FirstName, json.optString(FIRST_NAME));
			}
			if(json.has(LAST_NAME)){
				fields.put(EventMasterDao.Properties.LastName, json.optString(LAST_NAME));
			}
			if(json.has(ARTWORK)){
				// optJSONObject yields null when the artwork value is not an object, so such a
				// value is ignored instead of throwing. The cover and photo URLs are then stored
				// only when their keys are present.
				JSONObject artworks = json.optJSONObject(ARTWORK);
				if(artworks != null){
					if(artworks.has(COVER)){
						fields.put(EventMasterDao.Properties.CoverArtworkUrl, artworks.optString(COVER, null));
					}
					if(artworks.has(PHOTO)){
						fields.put(EventMasterDao.Properties.PhotoArtworkUrl, artworks.optString(PHOTO, null));
					}
				}
			}
			result = new MapperResult(key, EventMaster.class, fields, null);
		}
		return result;
	}

}
