/*
 * Pipeline stage that maps a JSONArray to a list of MapperResult by running a MapperTask with the
 * stored mapper key; the outcome reaches the callback asynchronously.
 */
package com.sydetec.android.sdk.internal.client.mapper;

import com.sydetec.android.sdk.client.base.ClientCallback;
import com.sydetec.android.sdk.internal.client.base.PipelineComponent;

import java.util.List;

import org.json.JSONArray;

public class MapperPipelineComponent extends PipelineComponent<JSONArray, List<MapperResult>> {

    private String mapperKey;

    public MapperPipelineComponent(String key) {
        this.mapperKey = key;
    }

    @Override
    public void processInput(JSONArray input, ClientCallback<List<MapperResult>> callback) {
        // A new task is made for each input because an AsyncTask instance can be executed only
        // once.
        new MapperTask(mapperKey, callback).execute(input);
    }
}
