/*
 * Builds the join record between one event and one participant. The JSON goes to the registry's
 * "Participant" mapper, and its key is combined with the preset event id into an
 * eventId::participantKey identifier, with the participant kept as a to-one relationship. It logs
 * and returns null when no non-blank event id was set, the inner mapper is missing, or the
 * participant result has a blank key.
 */
package com.sydetec.android.sdk.internal.mappers;

import android.util.Log;

import com.sydetec.android.sdk.internal.client.mapper.MapperRegistration;
import com.sydetec.android.sdk.internal.client.mapper.MapperResult;
import com.sydetec.android.sdk.internal.client.mapper.MapperWorker;
import com.sydetec.android.sdk.model.EventParticipant;
import com.sydetec.android.sdk.model.EventParticipantDao;

import de.greenrobot.dao.Property;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EventParticipantMapper extends MapperWorker {

	private static final String TAG = EventParticipantMapper.class.getSimpleName();
	
	/**
	 * The event mapper sets this before each participants loop and it is kept afterwards, so this
	 * shared instance uses the last event id it was given.
	 */
	private String eventId = null;
	
	public void setEventId(String eventId){
		this.eventId = eventId;
	}
	
	@Override
	public MapperResult parseJSONObject(JSONObject json) throws JSONException {
		MapperResult result = null;
		if(eventId != null && !eventId.trim().equals("")){
			MapperWorker mapper = MapperRegistration.getSharedInstance().getMapper("Participant");
			if(mapper == null){
				Log.d(TAG, "failed to get a mapper for Participant");
			} else {
				MapperResult participantObject = mapper.parseJSONObject(json); 
				if(participantObject == null || participantObject.key == null || participantObject.key.trim().equals("")){
					Log.d(TAG, "failed to map Participant object");
				} else {
					final Map<Property, Object> fields = new HashMap<Property, Object>();
					final Map<Property, MapperResult> toOneRelationships = new HashMap<Property, MapperResult>();
					
					// Participant "p3" in event "e1" gets the id "e1::p3", which keeps one
					// participant's rows in different events apart.
					String id = eventId + "::" + participantObject.key;
					fields.put(EventParticipantDao.Properties.Identifier, id);
					fields.put(EventParticipantDao.Properties.EventId, eventId);
					toOneRelationships.put(EventParticipantDao.Properties.ParticipantId, participantObject);
					
					result = new MapperResult(id, EventParticipant.class, fields, toOneRelationships);
				}
			}
		} else {
			Log.d(TAG, EventParticipantMapper.class.getSimpleName()+" requires you set and event id before trying to parse objects");
		}
		return result;
	}

}
