/*
 * Turns a user JSON object into a MapperResult for the User entity, keyed by ID. The field map is
 * filled from top-level keys and from the nested artwork and scores objects, and an object without
 * ID yields null. A key that is absent leaves its property out of the map.
 */
package com.sydetec.android.sdk.internal.mappers;

import com.sydetec.android.sdk.internal.client.mapper.MapperResult;
import com.sydetec.android.sdk.internal.client.mapper.MapperWorker;
import com.sydetec.android.sdk.model.User;
import com.sydetec.android.sdk.model.UserDao;

import de.greenrobot.dao.Property;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserMapperWorker extends MapperWorker {
	
	@Override
	public MapperResult parseJSONObject(JSONObject object) throws JSONException {
		MapperResult result = null;

		Map<Property, Object> fields = new HashMap<Property, Object>();

		if (object.has(ID)) {
			String userId = object.getString(ID);
			fields.put(UserDao.Properties.Identifier, userId);
			
			if (object.has(FIRST_NAME)) {
				String firstName = object.getString(FIRST_NAME);
				fields.put(UserDao.Properties.FirstName, firstName);
			}

			if (object.has(LAST_NAME)) {
				String lastName = object.getString(LAST_NAME);
				fields.put(UserDao.Properties.LastName, lastName);
			}

			if (object.has(EMAIL)) {
				String email = object.getString(EMAIL);
				fields.put(UserDao.Properties.Email, email);
			}

			if (object.has(LOCALE)) {
				String locale = object.getString(LOCALE);
				fields.put(UserDao.Properties.Locale, locale);
			}

			if (object.has(GENDER)) {
				String gender = object.getString(GENDER);
				fields.put(UserDao.Properties.Gender, gender);
			}

			if (object.has(ARTWORK)) {
				// getJSONObject throws JSONException when ARTWORK is not an object, so a user with
				// malformed artwork is not mapped at all.
				JSONObject artworkJSON = object.getJSONObject(ARTWORK);

				if (artworkJSON != null) {
					if (artworkJSON.has(PHOTO)) {
						String photoArtworkUrl = artworkJSON.getString(PHOTO);
						fields.put(UserDao.Properties.PhotoArtworkUrl, photoArtworkUrl);
					}
					if (artworkJSON.has(COVER)) {
						String coverArtworkUrl = artworkJSON.getString(COVER);
						fields.put(UserDao.Properties.CoverArtworkUrl, coverArtworkUrl);
					}
				}
			}

			if (object.has(BIRTHDAY)) {
				String birthDateStr = object.getString(BIRTHDAY);
				
				// Both date fields go through MapperHelper and are kept only when it yields a
				// non-null Date.
				Date birthDate = MapperHelper.getDateFromISOFormatedString(birthDateStr);
				if (birthDate != null) {
					fields.put(UserDao.Properties.BirthDate, birthDate);
				}
			}

			if (object.has(CREATED_AT)) {
				String sinceDateStr = object.getString(CREATED_AT);
				
				Date sinceDate = MapperHelper.getDateFromISOFormatedString(sinceDateStr);
				if (sinceDate != null) {
					fields.put(UserDao.Properties.SinceDate, sinceDate);
				}
			}

			// Unlike ARTWORK, a missing or non-object SCORES value is skipped silently, because
			// optJSONObject gives null instead of throwing.
			JSONObject scoresJSON = object.optJSONObject(SCORES);
			if (scoresJSON != null) {
				if (scoresJSON.has(POINTS)) {
					// Points and credits are read with getInt, so a value that can't be read as a
					// number throws and aborts the user.
					int points = scoresJSON.getInt(POINTS);
					fields.put(UserDao.Properties.Points, points);
				}
				if (scoresJSON.has(CREDITS)) {
					int credits = scoresJSON.getInt(CREDITS);
					fields.put(UserDao.Properties.Credits, credits);
				}
			}

			if (object.has(MAILING_LIST)) {
				// optBoolean never throws: a value that can't be read as a boolean is stored as
				// false.
				boolean isInMailingList = object.optBoolean(MAILING_LIST);
				fields.put(UserDao.Properties.IsInMailingList, isInMailingList);
			}
			
			if (object.has(USER_SOCIAL_ID)) {
				// The USER_SOCIAL_ID value is read with optString, which does not throw, and is
				// stored under the FacebookId property.
				String facebookId = object.optString(USER_SOCIAL_ID);
				fields.put(UserDao.Properties.FacebookId, facebookId);
			}

			result = new MapperResult(userId, User.class, fields, null);
		}

		return result;
	}

}
