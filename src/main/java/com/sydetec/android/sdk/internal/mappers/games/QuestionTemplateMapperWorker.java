/*
 * Turns one question-template JSON object into a MapperResult that holds its plain fields plus
 * list relationships to its choices and to its applications. Each CHOICES entry goes through the
 * "QuestionTemplateChoice" worker; a single failure, or CHOICES not being an array, makes the
 * whole template null. APPS ids are passed to the shared "GameTemplateApplication" worker after it
 * is given this identifier and the QUESTION type, and failed app entries are only logged. Absent
 * keys are skipped, while present keys of the wrong type throw JSONException.
 */
package com.sydetec.android.sdk.internal.mappers.games;

import android.util.Log;

import com.sydetec.android.sdk.internal.client.mapper.MapperRegistration;
import com.sydetec.android.sdk.internal.client.mapper.MapperResult;
import com.sydetec.android.sdk.internal.client.mapper.MapperWorker;
import com.sydetec.android.sdk.internal.mappers.GameTemplateApplicationMapperWorker;
import com.sydetec.android.sdk.internal.mappers.MapperHelper;
import com.sydetec.android.sdk.model.Application;
import com.sydetec.android.sdk.model.ApplicationDao;
import com.sydetec.android.sdk.model.GameTemplateApplicationDao;
import com.sydetec.android.sdk.model.QuestionTemplate;
import com.sydetec.android.sdk.model.QuestionTemplateChoiceDao;
import com.sydetec.android.sdk.model.QuestionTemplateDao;

import de.greenrobot.dao.Property;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionTemplateMapperWorker extends MapperWorker {

    /**
     * Uses the fully qualified name, unlike the question and rating workers, which log with the
     * simple name.
     */
    private static final String TAG = QuestionTemplateMapperWorker.class.getName();

    @Override
    public MapperResult parseJSONObject(JSONObject jsonObject) throws JSONException {

        // Only holds the SUBTYPE object while its TITLE is read.
        JSONObject dateObject;

        // An object without ID cannot be keyed, so it is rejected before any field is read.
        if (!jsonObject.has(ID)) {
            return null;
        }

        final String identifier = jsonObject.getString(ID);

        Map<Property, Object> fieldMap = new HashMap<Property, Object>();
        // The identifier is kept both as a field and as the key of the returned result.
        fieldMap.put(QuestionTemplateDao.Properties.Identifier, identifier);

        // Extract the simple fields
        if (jsonObject.has(TITLE)) {
            fieldMap.put(QuestionTemplateDao.Properties.Title, jsonObject.getString(TITLE));
        }
        if (jsonObject.has(QUESTION)) {
            fieldMap.put(QuestionTemplateDao.Properties.QuestionTitle, jsonObject.getString(QUESTION));
        }
        if (jsonObject.has(DESCRIPTION)) {
            fieldMap.put(QuestionTemplateDao.Properties.Description, jsonObject.getString(DESCRIPTION));
        }
        // A present but non-boolean value throws JSONException and fails the whole template; an
        // absent key only leaves NeedsTeam unset.
        if (jsonObject.has(EVENT_MASTER_MUST_CHOOSE_TEAM)) {
            fieldMap.put(QuestionTemplateDao.Properties.NeedsTeam, jsonObject.getBoolean(EVENT_MASTER_MUST_CHOOSE_TEAM));
        }
        if (jsonObject.has(SHARING_TEXT)) {
            fieldMap.put(QuestionTemplateDao.Properties.SharingText, jsonObject.getString(SHARING_TEXT));
        }
        if (jsonObject.has(SHARING_CONGRATS_TEXT)) {
            fieldMap.put(QuestionTemplateDao.Properties.SharingCongratsText, jsonObject.getString(SHARING_CONGRATS_TEXT));
        }
        // CONGRATS_TEXT is read for question templates only; PollTemplateMapperWorker does not map
        // it.
        if (jsonObject.has(CONGRATS_TEXT)) {
            fieldMap.put(QuestionTemplateDao.Properties.CongratsText, jsonObject.getString(CONGRATS_TEXT));
        }
        if (jsonObject.has(SUBTYPE)) {
            dateObject = jsonObject.getJSONObject(SUBTYPE);
            // Only the subtype's TITLE is stored, and a subtype without TITLE throws.
            fieldMap.put(QuestionTemplateDao.Properties.Subtype, dateObject.getString(TITLE));
        }
        if (jsonObject.has(ARTWORK)) {
            // A non-array ARTWORK reaches the helper as null, because optJSONArray does not throw.
            fieldMap.put(QuestionTemplateDao.Properties.Artwork, MapperHelper.getArtworkFromSkinnedArtworkVariant(jsonObject.optJSONArray(ARTWORK)));
        }
        if (jsonObject.has(TYPE)) {
            // optString accepts any present value as text, so TYPE never throws here.
            fieldMap.put(QuestionTemplateDao.Properties.Type, jsonObject.optString(TYPE));
        }

        if (jsonObject.has(COUNTDOWN)) {
            // getLong cuts off a fraction, for example 45.9 becomes 45.
            fieldMap.put(QuestionTemplateDao.Properties.Countdown, jsonObject.getLong(COUNTDOWN));
        }

        if (jsonObject.has(COUNTDOWN_FROM_EVENT_START)) {
            fieldMap.put(QuestionTemplateDao.Properties.RelativeCountdown, jsonObject.getBoolean(COUNTDOWN_FROM_EVENT_START));
        }

        // Handle to many related objects
        Map<Property, List<MapperResult>> oneToManyRelationshipsMap = new HashMap<Property,List<MapperResult>>();

        // Map the choices
        if (jsonObject.has(CHOICES)) {
            JSONArray choiceJsonArray = jsonObject.optJSONArray(CHOICES);

            if (choiceJsonArray != null) {
                // Looked up by name on every call; a missing registration rejects the template.
                MapperWorker mapperWorker = MapperRegistration.getSharedInstance().getMapper("QuestionTemplateChoice");
                if ( mapperWorker != null) {

                    List<MapperResult> results = new ArrayList<MapperResult>();

                    for (int index = 0; index < choiceJsonArray.length(); index++) {

                        JSONObject jsonObj = choiceJsonArray.getJSONObject(index);
                        MapperResult mapResult = mapperWorker.parseJSONObject(jsonObj);
                        // The first choice that fails discards every earlier result, so a template
                        // is never stored with only some of its choices.
                        if (mapResult != null) {
                            results.add(mapResult);
                        } else {
                            Log.d(TAG, "failed to map QuestionTemplateChoice object");
                            return null;
                        }
                    }

                    // Keyed by the choice's QuestionTemplateId property; an empty array still
                    // stores an empty list.
                    oneToManyRelationshipsMap.put(QuestionTemplateChoiceDao.Properties.QuestionTemplateId, results);
                } else {
                    Log.d(TAG, "failed to get a mapper for QuestionTemplateChoice");
                    return null;
                }
            } else {
                // this is invalid json
                return null;
            }
        }

        // handle relationship to apps
        if (jsonObject.has(APPS)) {
            final JSONArray appsJsonArray = jsonObject.getJSONArray(APPS);
            if (appsJsonArray != null) {
                MapperWorker mapWorker = MapperRegistration.getSharedInstance().getMapper("GameTemplateApplication");

                // The worker comes from the shared registration and keeps the id and type set here
                // as state. That state must be set before the loop, and mapping another template
                // in between would overwrite it. The cast assumes the worker registered under this
                // name is a GameTemplateApplicationMapperWorker.
                if (mapWorker != null) {
                    ((GameTemplateApplicationMapperWorker) mapWorker).setGameTemplateId(identifier);
                    ((GameTemplateApplicationMapperWorker) mapWorker).setGameTemplateType(GameTemplateApplicationMapperWorker.Type.QUESTION);

                    List<MapperResult> applicationResult = new ArrayList<MapperResult>();

                    for (int index = 0; index < appsJsonArray.length(); index++) {

                        // Entries are plain application id strings, each turned into a bare
                        // Application result keyed by its Identifier property.
                        String jsonObj = appsJsonArray.getString(index);
                        MapperResult mapResult = mapWorker.parseEmptyObjectWithIdentifer(Application.class, ApplicationDao.Properties.Identifier, jsonObj);
                        if (mapResult != null) {
                            applicationResult.add(mapResult);
                        } else {
                            // A failed app is only logged, so for example four ids with one
                            // failure keep three results.
                            Log.d(TAG, "failed to map GameTemplateApplication object: " + jsonObj.toString());
                        }
                    }
                    // Stored even when empty, for example when every app entry failed.
                    oneToManyRelationshipsMap.put(GameTemplateApplicationDao.Properties.GameTemplateId, applicationResult);
                } else {
                    Log.d(TAG, "failed to get a mapper for GameTemplateApplication");
                    return null;
                }
            }
        }

        // null fills the single-object relationship slot, because only list relationships exist
        // here.
        return new MapperResult(identifier,
                QuestionTemplate.class,
                fieldMap,
                null,
                oneToManyRelationshipsMap);
    }

}
