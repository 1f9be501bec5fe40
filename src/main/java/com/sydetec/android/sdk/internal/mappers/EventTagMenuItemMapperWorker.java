/*
 * Builds the join record between one event and one tag menu item. The event mapper supplies the
 * JSON as a single-entry tag object, the registry's "LobbyTagMenuItem" mapper parses it, and the
 * resulting key is combined with the preset event id. It logs and returns null when the event id
 * is unset or blank, the inner mapper is missing, or the tag result has no key.
 */
package com.sydetec.android.sdk.internal.mappers;

import android.util.Log;

import com.sydetec.android.sdk.internal.client.mapper.MapperRegistration;
import com.sydetec.android.sdk.internal.client.mapper.MapperResult;
import com.sydetec.android.sdk.internal.client.mapper.MapperWorker;
import com.sydetec.android.sdk.model.EventTagMenuItem;
import com.sydetec.android.sdk.model.EventTagMenuItemDao;

import de.greenrobot.dao.Property;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EventTagMenuItemMapperWorker extends MapperWorker {

	private static final String TAG = EventTagMenuItemMapperWorker.class.getSimpleName();

	/**
	 * As in the other event-scoped mappers, this value persists on the shared instance until
	 * setEventId is called again.
	 */
	private String eventId = null;

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	@Override
	public MapperResult parseJSONObject(JSONObject json) throws JSONException {
		MapperResult result = null;
		if (eventId != null && !eventId.trim().equals("")) {
			LobbyTagMenuItemMapperWorker mapper = (LobbyTagMenuItemMapperWorker) MapperRegistration.getSharedInstance()
					.getMapper("LobbyTagMenuItem");
			if (mapper == null) {
				Log.d(TAG, "failed to get a mapper for TagMenuItem");
			} else {
				MapperResult tagObject = mapper.parseJSONObject(json);
				if (tagObject == null || tagObject.key == null || tagObject.key.trim().equals("")) {
					Log.d(TAG, "failed to map TagMenuItem object");
				} else {
					final Map<Property, Object> fields = new HashMap<Property, Object>();
					final Map<Property, MapperResult> toOneRelationships = new HashMap<Property, MapperResult>();
					// Tag key "news" under event "e1" gives the id "e1::news", and the tag result
					// itself becomes the to-one TagMenuItemId relationship.
					String id = eventId + "::" + tagObject.key;
					fields.put(EventTagMenuItemDao.Properties.Identifier, id);
					fields.put(EventTagMenuItemDao.Properties.EventId, eventId);
					toOneRelationships.put(EventTagMenuItemDao.Properties.TagMenuItemId, tagObject);
					result = new MapperResult(id, EventTagMenuItem.class, fields, toOneRelationships);
				}
			}
		} else {
			Log.d(TAG, EventTagMenuItemMapperWorker.class.getSimpleName()
					+ " requires you set and event id before trying to parse objects");
		}
		return result;
	}
}
