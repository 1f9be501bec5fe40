/*
 * Maps one period JSON object to an EventPeriod result keyed by its ID value, storing an optional
 * name and duration. It returns null when the ID key is absent.
 */
package com.sydetec.android.sdk.internal.mappers;

import com.sydetec.android.sdk.internal.client.mapper.MapperResult;
import com.sydetec.android.sdk.internal.client.mapper.MapperWorker;
import com.sydetec.android.sdk.model.EventPeriod;
import com.sydetec.android.sdk.model.EventPeriodDao;

import de.greenrobot.dao.Property;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EventPeriodMapperWorker extends MapperWorker {

	@Override
	public MapperResult parseJSONObject(JSONObject json) throws JSONException {
		MapperResult result = null;
		
		final Map<Property, Object> fields = new HashMap<Property, Object>();
		
		if(json.has(ID)){
			String key = json.getString(ID);
			fields.put(EventPeriodDao.Properties.Identifier, key);
			if(json.has(PERIOD)){
				fields.put(EventPeriodDao.Properties.Name, json.optString(PERIOD, null));
			}
			if(json.has(DURATION)){
				// optDouble gives NaN when the duration cannot be read as a number, so a
				// non-numeric value is stored as NaN instead of throwing.
				fields.put(EventPeriodDao.Properties.Duration, json.optDouble(DURATION));
			}
			
			result = new MapperResult(key, EventPeriod.class, fields, null);
		}
		
		return result;
	}

}
