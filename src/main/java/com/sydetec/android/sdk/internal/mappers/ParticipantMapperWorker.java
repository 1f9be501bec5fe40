/*
 * Maps a participant JSON object into a Participant result keyed by its id, copying abbreviation,
 * name and short name when present. Artwork is resolved through MapperHelper, which picks the
 * first non-blank variant in the configured preference order. An object without an id yields null.
 */
package com.sydetec.android.sdk.internal.mappers;

import com.sydetec.android.sdk.internal.client.mapper.MapperResult;
import com.sydetec.android.sdk.internal.client.mapper.MapperWorker;
import com.sydetec.android.sdk.model.Participant;
import com.sydetec.android.sdk.model.ParticipantDao;

import de.greenrobot.dao.Property;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ParticipantMapperWorker extends MapperWorker {

	@Override
	public MapperResult parseJSONObject(JSONObject objectJSON)
			throws JSONException {
		
		MapperResult result = null;

		Map<Property , Object> fields = new HashMap<Property, Object>();		

		// Participants carry no to-one relationships
		Map<Property , MapperResult> toOneRelationships = null;
				
		if(objectJSON.has(ID)) {
			String key = objectJSON.getString(ID);
			fields.put(ParticipantDao.Properties.Identifier, key);
		
			if(objectJSON.has(ABBREVIATION)) {
				fields.put(ParticipantDao.Properties.Abbreviation, objectJSON.getString(ABBREVIATION));
			}
			if(objectJSON.has(NAME)) {
				fields.put(ParticipantDao.Properties.Name, objectJSON.getString(NAME));
			}
			if(objectJSON.has(SHORT_NAME)) {
				fields.put(ParticipantDao.Properties.ShortName, objectJSON.getString(SHORT_NAME));
			}
			// Artwork is stored only when a preferred variant is found, and getJSONObject throws
			// JSONException if ARTWORK is not an object.
			if(objectJSON.has(ARTWORK)) {
				String s = MapperHelper.getArtworkFromArtworkVariant(objectJSON.getJSONObject(ARTWORK));
				if(s!=null) {
					fields.put(ParticipantDao.Properties.Artwork, s);
				}
			}
			
			result = new MapperResult(key, Participant.class, fields, toOneRelationships);
					
		}
		
		return result;
	}

}
