/*
 * Mapper that can expand one JSON object into several results; if it returns null, MapperTask
 * falls back to parseJSONObject.
 */
package com.sydetec.android.sdk.internal.client.mapper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MultiMapperWorker extends MapperWorker {
    public abstract List<MapperResult> parseMultiJSONObject(JSONObject object) throws JSONException;
}
