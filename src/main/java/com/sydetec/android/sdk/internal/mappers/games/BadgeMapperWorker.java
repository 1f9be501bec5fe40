/*
 * Turns one badge JSON object into a MapperResult for the Badge entity, keyed by its ID value and
 * holding the participant, the trigger time and a nested template. The template goes to whichever
 * worker MapperRegistration holds under "BadgeTemplate", and its result is attached as a to-one
 * relationship under BadgeTemplateId. If that worker is missing or returns null, the whole badge
 * yields null.
 */
package com.sydetec.android.sdk.internal.mappers.games;

import android.util.Log;

import com.sydetec.android.sdk.internal.client.mapper.MapperRegistration;
import com.sydetec.android.sdk.internal.client.mapper.MapperResult;
import com.sydetec.android.sdk.internal.client.mapper.MapperWorker;
import com.sydetec.android.sdk.internal.mappers.MapperHelper;
import com.sydetec.android.sdk.model.Badge;
import com.sydetec.android.sdk.model.BadgeDao;

import de.greenrobot.dao.Property;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BadgeMapperWorker extends MapperWorker {

	private static final String TAG = BadgeMapperWorker.class.getSimpleName();

	@Override
	public MapperResult parseJSONObject(JSONObject jsonObject)
			throws JSONException {

		MapperResult result = null;

		// Every result is keyed by ID, so an object without it is skipped with null rather than an
		// exception.
		if (!jsonObject.has(ID)) {
			return null;
		}

		Map<Property, Object> fields = new HashMap<Property, Object>();
		Map<Property, MapperResult> toOneRelationships = new HashMap<Property, MapperResult>();

		String key = jsonObject.getString(ID);
		fields.put(BadgeDao.Properties.Identifier, key);

		// extra.participant_id
		if (jsonObject.has(EXTRA)) {
			// optJSONObject gives null when EXTRA holds something other than an object, so such a
			// value is ignored instead of throwing.
			JSONObject extras = jsonObject.optJSONObject(EXTRA);
			if (extras != null) {
				if (extras.has(PARTICIPANT)) {
					fields.put(BadgeDao.Properties.ParticipantId,
							extras.optString(PARTICIPANT, null));
				}
			}
		}
		// trigggered -> trigger_time
		if (jsonObject.has(TRIGGERED)) {
			Date startTime = MapperHelper.getDateFromISOFormatedString(jsonObject
					.getString(TRIGGERED));
			fields.put(BadgeDao.Properties.TriggerTime, startTime);
		}

		// template
		JSONObject template = jsonObject.optJSONObject(TEMPLATE);
		// A template without an ID is not mapped, and the badge is still returned without the
		// template relationship.
		if (template != null && template.has(ID)) {
			MapperWorker mapper = MapperRegistration.getSharedInstance()
					.getMapper("BadgeTemplate");
			if (mapper != null) {
				MapperResult res = mapper.parseJSONObject(template);
				if (res == null) {
					Log.d(TAG, "failed to map BadgeTemplate object");
					// result is still null here, so a template that fails to map discards the
					// badge as well.
					return result;
				}
				toOneRelationships.put(BadgeDao.Properties.BadgeTemplateId, res);
			} else {
				Log.d(TAG, "failed to get a mapper for BadgeTemplate");
				return result;
			}
		}

		result = new MapperResult(key, Badge.class, fields, toOneRelationships);

		return result;
	}
}
