/*
 * Maps one question JSON object to a MapperResult with its plain fields and, when a TEMPLATE
 * object with an id is present, one related template result from the worker registered as
 * "QuestionTemplate". Per-choice answer counts are collected into a map and stored as the bytes
 * AnswerCounts produces. A missing id, a template that fails to map or a missing template worker
 * gives null; a key present with the wrong type throws JSONException.
 */
package com.sydetec.android.sdk.internal.mappers.games;

import android.util.Log;

import com.sydetec.android.sdk.internal.client.mapper.MapperRegistration;
import com.sydetec.android.sdk.internal.client.mapper.MapperResult;
import com.sydetec.android.sdk.internal.client.mapper.MapperWorker;
import com.sydetec.android.sdk.internal.mappers.MapperHelper;
import com.sydetec.android.sdk.model.AnswerCounts;
import com.sydetec.android.sdk.model.Question;
import com.sydetec.android.sdk.model.QuestionDao;

import de.greenrobot.dao.Property;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionMapperWorker extends MapperWorker {

    private static final String TAG = QuestionMapperWorker.class.getSimpleName();

    @Override
    public MapperResult parseJSONObject(JSONObject json) throws JSONException {

        if (!json.has(ID)) {
            return null;
        }

        Map<Property, Object> fieldMap = new HashMap<Property, Object>();
        Map<Property, MapperResult> relationShipsMap = new HashMap<Property, MapperResult>();

        String identifier = json.getString(ID);
        fieldMap.put(QuestionDao.Properties.Identifier, identifier);

        if (json.has(EXTRA)) {
            // optJSONObject returns null when EXTRA is not an object, so a malformed EXTRA is
            // skipped instead of failing the question.
            JSONObject extraObject = json.optJSONObject(EXTRA);
            if (extraObject != null) {
                if (extraObject.has(ANSWER)) {
                    fieldMap.put(QuestionDao.Properties.CorrectChoiceId, extraObject.optString(ANSWER, null));
                }
                if (extraObject.has(PARTICIPANT)) {
                    fieldMap.put(QuestionDao.Properties.ParticipantId, extraObject.optString(PARTICIPANT, null));
                }
            }
        }

        if (json.has(TRIGGERED)) {
            String triggerTimeString = json.getString(TRIGGERED);
            // The TRIGGERED text is converted by MapperHelper's ISO parser, and the resulting Date
            // is stored as returned.
            Date triggerTime = MapperHelper.getDateFromISOFormatedString(triggerTimeString);
            fieldMap.put(QuestionDao.Properties.TriggerTime, triggerTime);
        }

        if (json.has(ANSWERS)) {
            JSONObject answersCountObject = json.getJSONObject(ANSWERS);

            HashMap<String, Integer> answerCountsHashMap = new HashMap<String, Integer>();
            // Each key of ANSWERS is a choice id whose value is its count; for example {"a": 3,
            // "b": 0} becomes {a=3, b=0}. A count that is not numeric throws JSONException.
            Iterator iterator = answersCountObject.keys();
            while (iterator.hasNext()) {
                String choiceId = (String) iterator.next();
                int answerCount = answersCountObject.getInt(choiceId);
                answerCountsHashMap.put(choiceId, answerCount);
            }

            // Only the serialized bytes are stored, not the map itself.
            byte[] serializedData = AnswerCounts.getBytesFromAnswerCountsMap(answerCountsHashMap);
            fieldMap.put(QuestionDao.Properties.AnswerCounts, serializedData);
        }

        // An absent or non-object TEMPLATE is skipped, and so is a template with no ID. Only a
        // template that has an id but cannot be mapped rejects the question.
        JSONObject templateObject = json.optJSONObject(TEMPLATE);
        if (templateObject != null) {
            if (templateObject.has(ID)) {
                MapperWorker worker = MapperRegistration.getSharedInstance().getMapper("QuestionTemplate");

                if (worker != null) {
                    MapperResult mapResult = worker.parseJSONObject(templateObject);

                    if (mapResult != null) {
                        // Holds one result, not a list, keyed by the question's QuestionTemplateId
                        // property.
                        relationShipsMap.put(QuestionDao.Properties.QuestionTemplateId, mapResult);
                    } else {
                        Log.d(TAG, "failed to map QuestionTemplate object");
                        return null;
                    }
                } else {
                    Log.d(TAG, "failed to get a mapper for QuestionTemplate");
                    return null;
                }
            }
        }

        return new MapperResult(identifier, Question.class, fieldMap, relationShipsMap);
    }

}
