/*
 * Maps one question-template choice object to a MapperResult keyed by its ID, with optional points
 * and credits, and with the VALUE text stored as the title. It returns null when ID is missing,
 * and a null from a choice worker makes QuestionTemplateMapperWorker drop the whole template.
 */
package com.sydetec.android.sdk.internal.mappers.games;

import com.sydetec.android.sdk.internal.client.mapper.MapperResult;
import com.sydetec.android.sdk.internal.client.mapper.MapperWorker;
import com.sydetec.android.sdk.model.QuestionTemplateChoice;
import com.sydetec.android.sdk.model.QuestionTemplateChoiceDao;

import de.greenrobot.dao.Property;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionTemplateChoiceMapperWorker extends MapperWorker {

    @Override
    public MapperResult parseJSONObject(JSONObject json) throws JSONException {

        Map<Property, Object> fieldMap = new HashMap<Property, Object>();

        if (!json.has(ID)) {
            return null;
        }

        String reference = json.getString(ID);
        fieldMap.put(QuestionTemplateChoiceDao.Properties.Identifier,reference);

        if(json.has(POINTS)) {
            fieldMap.put(QuestionTemplateChoiceDao.Properties.Points, json.getInt(POINTS));
        }

        if(json.has(CREDITS)) {
            fieldMap.put(QuestionTemplateChoiceDao.Properties.Credits, json.getInt(CREDITS));
        }

       // VALUE, not TITLE, fills the Title property.
       if(json.has(VALUE)) {
            fieldMap.put(QuestionTemplateChoiceDao.Properties.Title, json.getString(VALUE));
        }

        // Built with the three-argument constructor because a choice carries no relationships.
        return new MapperResult(reference, QuestionTemplateChoice.class, fieldMap);
    }

}
