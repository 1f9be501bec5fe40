/*
 * Maps a JSONArray of objects into one flat list of MapperResult off the UI thread. doInBackground
 * gets a worker per element from MapperRegistration. onPostExecute, which AsyncTask runs on the UI
 * thread, sends a list to onSuccess and null to onError. A single failure discards everything
 * mapped so far.
 */
package com.sydetec.android.sdk.internal.client.mapper;

import android.os.AsyncTask;
import android.util.Log;

import com.sydetec.android.sdk.client.base.ClientCallback;
import com.sydetec.android.sdk.client.base.ClientError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapperTask extends AsyncTask<JSONArray, Void, List<MapperResult>> {
    private static final String TAG = MapperTask.class.getSimpleName();

    private String mapperKey;
    private ClientCallback<List<MapperResult>> callback;

    public MapperTask(String mapperKey, ClientCallback<List<MapperResult>> callback) {
        this.mapperKey = mapperKey;
        this.callback = callback;
    }

    @Override
    protected List<MapperResult> doInBackground(JSONArray... params) {
        // Missing input gives null and so an error callback. An empty array instead gives an empty
        // list and onSuccess, and no mapper is ever looked up.
        if (params == null || params.length == 0 || params[0] == null) {
            return null;
        }

        List<MapperResult> results = new ArrayList<>();

        try {
            for (int i = 0; i < params[0].length(); i++) {
                JSONObject object = params[0].getJSONObject(i);

                MapperWorker mapper = MapperRegistration.getSharedInstance().getMapper(mapperKey);
                if (mapper == null) {
                    Log.d(TAG, "failed to get a mapper for mapperKey: " + mapperKey);
                    return null;
                }

                List<MapperResult> multiResult = null;
                // A multi mapper may expand one object into several results. If it returns null,
                // control falls through to the single-object parse below instead of failing.
                if (mapper instanceof MultiMapperWorker) {
                    multiResult = ((MultiMapperWorker) mapper).parseMultiJSONObject(object);
                    if (multiResult == null) {
                        Log.d(TAG, "failed to map object for key: " + mapperKey + " with the multi object mapper");
                    } else {
                        results.addAll(multiResult);
                    }
                }

                if (multiResult == null) {
                    MapperResult result = mapper.parseJSONObject(object);

                    // One unmappable element fails the batch. With three elements where the second
                    // parses to null, the first result is dropped and the callback gets onError.
                    if (result == null) {
                        Log.d(TAG, "failed to map object for key: " + mapperKey);
                        return null;
                    }

                    results.add(result);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSONException, for example when an element is not a JSON object, also turns the
            // whole result into null.
            results = null;
        }

        return results;
    }

    @Override
    protected void onPostExecute(List<MapperResult> result) {
        if (callback != null) {
            if (result != null) {
                callback.onSuccess(result);
            } else {
                callback.onError(new ClientError());
            }
        }
    }
}
