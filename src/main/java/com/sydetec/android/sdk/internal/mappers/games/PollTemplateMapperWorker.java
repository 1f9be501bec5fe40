/*
 * Turns one poll-template JSON object into a MapperResult that holds the template's plain fields
 * and two lists of child results: its choices and its application links. Choices are parsed by the
 * worker registered as "PollTemplateChoice". If any choice fails to map, or CHOICES is not an
 * array, the whole template maps to null. Application ids go to the shared
 * "GameTemplateApplication" worker, which is first given this template's identifier and the POLL
 * type; an app entry that fails is only logged and skipped. Missing keys are left out of the field
 * map, but a key that is present with the wrong type throws JSONException to the caller.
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
import com.sydetec.android.sdk.model.PollTemplate;
import com.sydetec.android.sdk.model.PollTemplateChoiceDao;
import com.sydetec.android.sdk.model.PollTemplateDao;

import de.greenrobot.dao.Property;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PollTemplateMapperWorker extends MapperWorker {

    /**
     * Uses the fully qualified class name, unlike QuestionMapperWorker and RatingMapperWorker,
     * which use the simple name, so log filters for this worker must match the full name.
     */
    private static final String TAG = PollTemplateMapperWorker.class.getName();

    @Override
    public MapperResult parseJSONObject(JSONObject jsonObject) throws JSONException {

        // Holds the SUBTYPE object only while its TITLE is read; nothing else uses it.
        JSONObject dateObject;

        // Without an identifier there is nothing to key the result on, so the object is rejected
        // before any other key is read.
        if (!jsonObject.has(ID)) {
            return null;
        }

        final String identifier = jsonObject.getString(ID);

        Map<Property, Object> fieldMap = new HashMap<Property, Object>();
        // The same identifier is also passed as the key of the returned MapperResult.
        fieldMap.put(PollTemplateDao.Properties.Identifier, identifier);

        // Extract the simple fields
        if (jsonObject.has(TITLE)) {
            fieldMap.put(PollTemplateDao.Properties.Title, jsonObject.getString(TITLE));
        }
        if (jsonObject.has(QUESTION)) {
            fieldMap.put(PollTemplateDao.Properties.QuestionTitle, jsonObject.getString(QUESTION));
        }
        if (jsonObject.has(DESCRIPTION)) {
            fieldMap.put(PollTemplateDao.Properties.Description, jsonObject.getString(DESCRIPTION));
        }
        // A present but non-boolean value throws JSONException and ends the whole mapping, while
        // an absent key just leaves NeedsTeam out.
        if (jsonObject.has(EVENT_MASTER_MUST_CHOOSE_TEAM)) {
            fieldMap.put(PollTemplateDao.Properties.NeedsTeam, jsonObject.getBoolean(EVENT_MASTER_MUST_CHOOSE_TEAM));
        }
        if (jsonObject.has(SHARING_TEXT)) {
            fieldMap.put(PollTemplateDao.Properties.SharingText, jsonObject.getString(SHARING_TEXT));
        }
        if (jsonObject.has(SHARING_CONGRATS_TEXT)) {
            fieldMap.put(PollTemplateDao.Properties.SharingCongratsText, jsonObject.getString(SHARING_CONGRATS_TEXT));
        }
        if (jsonObject.has(SUBTYPE)) {
            // Only the subtype's TITLE is kept; a SUBTYPE that is not an object, or one without
            // TITLE, throws JSONException.
            dateObject = jsonObject.getJSONObject(SUBTYPE);
            fieldMap.put(PollTemplateDao.Properties.Subtype, dateObject.getString(TITLE));
        }
        if (jsonObject.has(ARTWORK)) {
            // optJSONArray gives null when ARTWORK is not an array, so a malformed value reaches
            // the helper as null instead of throwing here.
            fieldMap.put(PollTemplateDao.Properties.Artwork, MapperHelper.getArtworkFromSkinnedArtworkVariant(jsonObject.optJSONArray(ARTWORK)));
        }
        if (jsonObject.has(TYPE)) {
            // optString turns any present value into text, so TYPE is the one field here that
            // cannot throw on a wrong type.
            fieldMap.put(PollTemplateDao.Properties.Type, jsonObject.optString(TYPE));
        }

        if (jsonObject.has(COUNTDOWN)) {
            // getLong drops any fraction, so for example 30.7 is stored as 30.
            fieldMap.put(PollTemplateDao.Properties.Countdown, jsonObject.getLong(COUNTDOWN));
        }

        if (jsonObject.has(COUNTDOWN_FROM_EVENT_START)) {
            fieldMap.put(PollTemplateDao.Properties.RelativeCountdown, jsonObject.getBoolean(COUNTDOWN_FROM_EVENT_START));
        }

        // POINTS and CREDITS are read for polls only; QuestionTemplateMapperWorker has no such
        // fields.
        if (jsonObject.has(POINTS)) {
            fieldMap.put(PollTemplateDao.Properties.Points, jsonObject.getInt(POINTS));
        }

        if (jsonObject.has(CREDITS)) {
            fieldMap.put(PollTemplateDao.Properties.Credits, jsonObject.getInt(CREDITS));
        }

        // Handle to many related objects
        Map<Property, List<MapperResult>> oneToManyRelationshipsMap = new HashMap<Property,List<MapperResult>>();

        // Map the choices
        if (jsonObject.has(CHOICES)) {
            JSONArray choiceJsonArray = jsonObject.optJSONArray(CHOICES);

            if (choiceJsonArray != null) {
                // The choice worker is looked up by name on every call instead of being cached.
                MapperWorker mapperWorker = MapperRegistration.getSharedInstance().getMapper("PollTemplateChoice");
                if ( mapperWorker != null) {

                    List<MapperResult> results = new ArrayList<MapperResult>();

                    for (int index = 0; index < choiceJsonArray.length(); index++) {

                        JSONObject jsonObj = choiceJsonArray.getJSONObject(index);
                        MapperResult mapResult = mapperWorker.parseJSONObject(jsonObj);
                        // A single failed choice throws away the choices already mapped and the
                        // template itself, so a template is stored with all of its choices or not
                        // at all.
                        if (mapResult != null) {
                            results.add(mapResult);
                        } else {
                            Log.d(TAG, "failed to map PollTemplateChoice object");
                            return null;
                        }
                    }

                    // Keyed by the choice's PollTemplateId property. An empty CHOICES array still
                    // stores an empty list under this key.
                    oneToManyRelationshipsMap.put(PollTemplateChoiceDao.Properties.PollTemplateId, results);
                } else {
                    Log.d(TAG, "failed to get a mapper for PollTemplateChoice");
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

                // The registered worker is shared and keeps the template id and type as its own
                // state. Both setters must therefore run before any parseEmptyObjectWithIdentifer
                // call, and mapping another template in between would replace them. The cast
                // assumes the worker registered under this name is a
                // GameTemplateApplicationMapperWorker.
                if (mapWorker != null) {
                    ((GameTemplateApplicationMapperWorker) mapWorker).setGameTemplateId(identifier);
                    ((GameTemplateApplicationMapperWorker) mapWorker).setGameTemplateType(GameTemplateApplicationMapperWorker.Type.POLL);

                    List<MapperResult> applicationResult = new ArrayList<MapperResult>();

                    for (int index = 0; index < appsJsonArray.length(); index++) {

                        // Each entry is an application identifier string, not an object. It
                        // becomes a bare Application result keyed by
                        // ApplicationDao.Properties.Identifier.
                        String jsonObj = appsJsonArray.getString(index);
                        MapperResult mapResult = mapWorker.parseEmptyObjectWithIdentifer(Application.class, ApplicationDao.Properties.Identifier, jsonObj);
                        if (mapResult != null) {
                            applicationResult.add(mapResult);
                        } else {
                            // Unlike a failed choice, a failed app is only logged and the rest are
                            // kept; for example, three ids with one failure leave two results.
                            Log.d(TAG, "failed to map GameTemplateApplication object: " + jsonObj.toString());
                        }
                    }
                    // The list can be empty if APPS is empty or every entry failed.
                    oneToManyRelationshipsMap.put(GameTemplateApplicationDao.Properties.GameTemplateId, applicationResult);
                } else {
                    Log.d(TAG, "failed to get a mapper for GameTemplateApplication");
                    return null;
                }
            }
        }

        // null fills the slot where QuestionMapperWorker passes its single-object relationships,
        // because a template has only list relationships.
        return new MapperResult(identifier,
                PollTemplate.class,
                fieldMap,
                null,
                oneToManyRelationshipsMap);
    }

}
