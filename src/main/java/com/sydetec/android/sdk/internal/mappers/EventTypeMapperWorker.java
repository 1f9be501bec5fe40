/*
 * Maps an event type JSON object to an EventType result keyed by its ID value, with an optional
 * title field and its periods as a one-to-many list. Each period is parsed by the registry's
 * "EventPeriod" mapper. If that mapper is missing or any single period fails, the whole event type
 * returns null, and the event mapper then returns null for its event.
 */
package com.sydetec.android.sdk.internal.mappers;

import android.util.Log;

import com.sydetec.android.sdk.internal.client.mapper.MapperRegistration;
import com.sydetec.android.sdk.internal.client.mapper.MapperResult;
import com.sydetec.android.sdk.internal.client.mapper.MapperWorker;
import com.sydetec.android.sdk.model.EventPeriodDao;
import com.sydetec.android.sdk.model.EventType;
import com.sydetec.android.sdk.model.EventTypeDao;

import de.greenrobot.dao.Property;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventTypeMapperWorker extends MapperWorker {

	private static final String TAG = null;
	
	@Override
	public MapperResult parseJSONObject(JSONObject json) throws JSONException {
		MapperResult result = null;
		final Map<Property, Object> fields = new HashMap<Property, Object>();
		
		final Map<Property, List<MapperResult>> oneToManyRelationships = new HashMap<Property, List<MapperResult>>();
		if(json.has(ID)){
			String key = json.getString(ID);
			fields.put(EventTypeDao.Properties.Identifier, key);
			if(json.has(TITLE)){
				fields.put(EventTypeDao.Properties.Title, json.getString(TITLE));
			}
			
			if (json.has(PERIODS)) {
				// optJSONArray gives null when the periods value is not an array. In that case no
				// period list is added, but the type is still returned.
				JSONArray periods = json.optJSONArray(PERIODS);
				if (periods != null) {
					MapperWorker mapper = MapperRegistration.getSharedInstance().getMapper("EventPeriod");
					if (mapper == null) {
						Log.d(TAG, "failed to get a mapper for EventPeriod");
						return result;
					}
					final List<MapperResult> periodResults = new ArrayList<MapperResult>();
					for (int i = 0; i < periods.length(); i++) {
						JSONObject eventPeriodJSON = periods.getJSONObject(i);
						MapperResult eventPeriodObject = mapper.parseJSONObject(eventPeriodJSON);
						if (eventPeriodObject == null) {
							Log.d(TAG, "failed to map EventPeriod object");
							return result;
						}
						periodResults.add(eventPeriodObject);
					}
					oneToManyRelationships.put(EventPeriodDao.Properties.EventTypeId, periodResults);
				}
			}
			
			// The relationship map is passed even when it is empty, as for a type without periods,
			// and no to-one relationships are given.
			result = new MapperResult(key, EventType.class, fields, null, oneToManyRelationships);
		}
		return result;
	}

}
