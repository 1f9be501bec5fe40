/*
 * Maps one rating JSON object to a MapperResult with its plain fields and, when a TEMPLATE object
 * with an id is present, one related template result from the worker registered as
 * "RatingTemplate". Per-choice answer counts become a map that AnswerCounts serializes to bytes. A
 * missing id, a template that fails to map or a missing template worker yields null; a key present
 * with the wrong type throws JSONException.
 */
package com.sydetec.android.sdk.internal.mappers.games;

import android.util.Log;

import com.sydetec.android.sdk.internal.client.mapper.MapperRegistration;
import com.sydetec.android.sdk.internal.client.mapper.MapperResult;
import com.sydetec.android.sdk.internal.client.mapper.MapperWorker;
import com.sydetec.android.sdk.internal.mappers.MapperHelper;
import com.sydetec.android.sdk.model.AnswerCounts;
import com.sydetec.android.sdk.model.Rating;
import com.sydetec.android.sdk.model.RatingDao;

import de.greenrobot.dao.Property;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RatingMapperWorker extends MapperWorker {

    private static final String TAG = RatingMapperWorker.class.getSimpleName();

    @Override
    public MapperResult parseJSONObject(JSONObject json) throws JSONException {

        if (!json.has(ID)) {
            return null;
        }

        Map<Property, Object> fieldMap = new HashMap<Property, Object>();
        Map<Property, MapperResult> relationShipsMap = new HashMap<Property, MapperResult>();

        String identifier = json.getString(ID);
        fieldMap.put(RatingDao.Properties.Identifier, identifier);

        if (json.has(EXTRA)) {
            JSONObject extraObject = json.optJSONObject(EXTRA);
            // Unlike QuestionMapperWorker, only the participant is read from EXTRA; a non-object
            // EXTRA is ignored.
            if (extraObject != null && extraObject.has(PARTICIPANT)) {
                fieldMap.put(RatingDao.Properties.ParticipantId, extraObject.optString(PARTICIPANT, null));
            }
        }

        if (json.has(TRIGGERED)) {
            String triggerTimeString = json.getString(TRIGGERED);
            // MapperHelper's ISO parser turns the TRIGGERED text into a Date, which is stored as
            // returned.
            Date triggerTime = MapperHelper.getDateFromISOFormatedString(triggerTimeString);
            fieldMap.put(RatingDao.Properties.TriggerTime, triggerTime);
        }

        if (json.has(ANSWERS)) {
            JSONObject answersCountObject = json.getJSONObject(ANSWERS);

            HashMap<String, Integer> answerCountsHashMap = new HashMap<String, Integer>();
            // Keys are choice ids and values are counts; for example {"x": 2, "y": 7} becomes
            // {x=2, y=7}. A non-numeric count throws JSONException.
            Iterator iterator = answersCountObject.keys();
            while (iterator.hasNext()) {
                String choiceId = (String) iterator.next();
                int answerCount = answersCountObject.getInt(choiceId);
                answerCountsHashMap.put(choiceId, answerCount);
            }

            byte[] serializedData = AnswerCounts.getBytesFromAnswerCountsMap(answerCountsHashMap);
            fieldMap.put(RatingDao.Properties.AnswerCounts, serializedData);
        }

        // A TEMPLATE that is missing, not an object or without ID is skipped; only one with an id
        // that fails to map rejects the rating.
        JSONObject templateObject = json.optJSONObject(TEMPLATE);
        if (templateObject != null) {
            if (templateObject.has(ID)) {
                MapperWorker worker = MapperRegistration.getSharedInstance().getMapper("RatingTemplate");

                if (worker != null) {
                    MapperResult mapResult = worker.parseJSONObject(templateObject);

                    if (mapResult != null) {
                        // One result, not a list, keyed by the rating's RatingTemplateId property.
                        relationShipsMap.put(RatingDao.Properties.RatingTemplateId, mapResult);
                    } else {
                        Log.d(TAG, "failed to map RatingTemplate object");
                        return null;
                    }
                } else {
                    Log.d(TAG, "failed to get a mapper for RatingTemplate");
                    return null;
                }
            }
        }

        // Built with the four-argument constructor because the only relationship is the single
        // template.
        return new MapperResult(identifier, Rating.class, fieldMap, relationShipsMap);
    }

}
