/*
 * Builds the record that links a game template to an application: the embedded application is
 * handed to the registry's "Application" worker and its result is wrapped. Callers must set the
 * template id and the template type on this worker first, because both parse methods log and
 * return null without them. The record identifier joins the template id, "::" and the application
 * key, so one application gets a separate record for each template. The nested application result
 * is attached as a to-one relationship under ApplicationId.
 */
package com.sydetec.android.sdk.internal.mappers;

import android.util.Log;

import com.sydetec.android.sdk.internal.client.mapper.MapperRegistration;
import com.sydetec.android.sdk.internal.client.mapper.MapperResult;
import com.sydetec.android.sdk.internal.client.mapper.MapperWorker;
import com.sydetec.android.sdk.model.GameTemplateApplication;
import com.sydetec.android.sdk.model.GameTemplateApplicationDao;

import de.greenrobot.dao.Property;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GameTemplateApplicationMapperWorker extends MapperWorker {
	
	private static final String TAG = GameTemplateApplicationMapperWorker.class.getSimpleName();
	
	/**
	 * Set through setGameTemplateId before parsing; a null or blank value makes both parse methods
	 * return null.
	 */
	private String gameTemplateId = null;
	/**
	 * Its type() string is written to the Type field of each record; a null value makes both parse
	 * methods return null.
	 */
	private Type gameTemplateType = null;
	
	/**
	 * Ties each constant to the matching game-type string on MapperWorker, so the stored Type
	 * column holds those strings and not the enum names.
	 */
	public static enum Type {
		QUESTION(MapperWorker.QUESTION),
		POLL(MapperWorker.POLL),
		TRIVIA(MapperWorker.TRIVIA),
		BADGE(MapperWorker.BADGE),
		RATING(MapperWorker.RATING);
		private final String type;
		Type(String t) {this.type = t;}
		private String type() {return type;}
	}
	
	public void setGameTemplateId(String identifier) {
		this.gameTemplateId = identifier;
	}

	public void setGameTemplateType(Type type) {
		this.gameTemplateType = type;
	}
	
	@Override
	public MapperResult parseJSONObject(JSONObject objectJSON)
			throws JSONException {
		
		MapperResult result = null;
		
		// This mapper is only available in the context of a game template
		if(gameTemplateId == null || gameTemplateId.trim().length() == 0) {
			Log.d(TAG, GameTemplateApplicationMapperWorker.class.getSimpleName() + " requires you set and gameTemplate id before trying to parse objects");
			return result;
		}
		if(gameTemplateType == null) {
			Log.d(TAG, GameTemplateApplicationMapperWorker.class.getSimpleName() + " requires you set and gameTemplate Type before trying to parse objects");
			return result;
		}
		
		// The nested application is parsed by whatever worker the registry holds under
		// "Application"; with none registered the link cannot be built, so null is returned.
		MapperWorker mapper = MapperRegistration.getSharedInstance().getMapper("Application");
		if(mapper == null) {
			Log.d(TAG, "failed to get a mapper for Application");
			return null;
		}	
		
		MapperResult res = mapper.parseJSONObject(objectJSON);
		if(res == null || res.key == null || res.key.trim().length() == 0) {
			Log.d(TAG, "failed to map Application object");
			return null;
		}
		
		Map<Property , Object> fields = new HashMap<Property, Object>();
		Map<Property , MapperResult> toOneRelationships = new HashMap<Property, MapperResult>();
		
		// For example, template id "t1" and application key "a9" give "t1::a9".
		String key = this.gameTemplateId + "::"+res.key;
		fields.put(GameTemplateApplicationDao.Properties.Identifier, key);
		fields.put(GameTemplateApplicationDao.Properties.GameTemplateId, this.gameTemplateId);
		fields.put(GameTemplateApplicationDao.Properties.Type, this.gameTemplateType.type());
		toOneRelationships.put(GameTemplateApplicationDao.Properties.ApplicationId, res);
				
		result = new MapperResult(key, GameTemplateApplication.class, fields, toOneRelationships);
		
		return result;
	}
	
	@Override
	public MapperResult parseEmptyObjectWithIdentifer(Class<?> clazz, Property key, String identifier) {

		MapperResult result = null;
				
		// This mapper is only available in the context of a gameTemplate
		if(gameTemplateId == null || gameTemplateId.trim().length() == 0) {
			Log.d(TAG, GameTemplateApplicationMapperWorker.class.getSimpleName() + " requires you set and gameTemplate id before trying to parse objects");
			return result;
		}
		if(gameTemplateType == null) {
			Log.d(TAG, GameTemplateApplicationMapperWorker.class.getSimpleName() + " requires you set and gameTemplate Type before trying to parse objects");
			return result;
		}
		
		// The superclass builds the result for the given class, key property and identifier, and
		// that result becomes the ApplicationId relationship in place of a parsed application.
		MapperResult res = super.parseEmptyObjectWithIdentifer(clazz, key, identifier);
		if(res == null || res.key == null || res.key.trim().length() == 0) {
			Log.d(TAG, "failed to map Application object");
			return null;
		}
		
		Map<Property , Object> fields = new HashMap<Property, Object>();
		Map<Property , MapperResult> toOneRelationships = new HashMap<Property, MapperResult>();
		
		// Here the composite key uses the passed identifier and not res.key, so template "t1" with
		// identifier "a9" always gives "t1::a9".
		String returnKey = this.gameTemplateId + "::"+identifier;
		fields.put(GameTemplateApplicationDao.Properties.Identifier, returnKey);
		fields.put(GameTemplateApplicationDao.Properties.GameTemplateId, this.gameTemplateId);
		fields.put(GameTemplateApplicationDao.Properties.Type, this.gameTemplateType.type());
		toOneRelationships.put(GameTemplateApplicationDao.Properties.ApplicationId, res);
				
		result = new MapperResult(returnKey, GameTemplateApplication.class, fields, toOneRelationships);
		
		return result;	
	}

}
