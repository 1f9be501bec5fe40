/*
 * Builds the join record that links one event to one event master. The JSON is parsed by the
 * registry's "EventMaster" mapper, and that result is wrapped with an eventId::masterKey
 * identifier and the event id, with the master kept as a to-one relationship. setEventId must be
 * called first. Parsing logs and returns null when no non-blank event id is set, when the inner
 * mapper is missing, or when the inner result has no key.
 */
package com.sydetec.android.sdk.internal.mappers;

import android.util.Log;

import com.sydetec.android.sdk.internal.client.mapper.MapperRegistration;
import com.sydetec.android.sdk.internal.client.mapper.MapperResult;
import com.sydetec.android.sdk.internal.client.mapper.MapperWorker;
import com.sydetec.android.sdk.model.EventMasterEvent;
import com.sydetec.android.sdk.model.EventMasterEventDao;

import de.greenrobot.dao.Property;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EventMasterEventMapperWorker extends MapperWorker {

	private static final String TAG = EventMasterEventMapperWorker.class.getSimpleName();
	
	/**
	 * Kept between calls, so every parse after setEventId uses the same event until it is set
	 * again.
	 */
	private String eventId = null;
	
	public void setEventId(String eventId){
		this.eventId = eventId;
	}
	
	@Override
	public MapperResult parseJSONObject(JSONObject json) throws JSONException {
		MapperResult result = null;
		if(eventId != null && !eventId.trim().equals("")){
			MapperWorker mapper = MapperRegistration.getSharedInstance().getMapper("EventMaster");
			if(mapper == null){
				Log.d(TAG, "failed to get a mapper for EventMaster");
			} else {
				MapperResult participantObject = mapper.parseJSONObject(json); 
				if(participantObject == null || participantObject.key == null || participantObject.key.trim().equals("")){
					Log.d(TAG, "failed to map EventMaster object");
				} else {
					final Map<Property, Object> fields = new HashMap<Property, Object>();
					final Map<Property, MapperResult> toOneRelationships = new HashMap<Property, MapperResult>();
					
					// For event "e1" and master key "m7" the id is "e1::m7", so the same master in
					// two events gives two distinct rows.
					String id = eventId + "::" + participantObject.key;
					fields.put(EventMasterEventDao.Properties.Identifier, id);
					fields.put(EventMasterEventDao.Properties.EventId, eventId);
					toOneRelationships.put(EventMasterEventDao.Properties.EventMasterId, participantObject);
					
					result = new MapperResult(id, EventMasterEvent.class, fields, toOneRelationships);
				}
			}
		} else {
			Log.d(TAG, EventParticipantMapper.class.getSimpleName()+" requires you set and event id before trying to parse objects");
		}
		return result;
	}

}
