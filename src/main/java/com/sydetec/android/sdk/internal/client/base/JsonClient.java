/*
 * Runs an already-fetched JSON array through the mapper and merger stages, with no network fetch,
 * and hands the merged list to the caller's callback.
 */
package com.sydetec.android.sdk.internal.client.base;

import com.sydetec.android.sdk.client.base.ClientCallback;
import com.sydetec.android.sdk.client.base.ClientError;
import com.sydetec.android.sdk.internal.client.mapper.MapperPipelineComponent;
import com.sydetec.android.sdk.internal.client.merger.MergerPipelineComponent;

import java.util.List;

import org.json.JSONArray;

public class JsonClient {
	
	@SuppressWarnings("unchecked")
	public static <T> void getObjectFromJSON(final JSONArray jsonArray, final String mapperKey, final ClientCallback<List<T>> resultListener){
		// append feeds the mapper's output into the merger, so the whole pipeline takes a
		// JSONArray and yields a List<Object>.
		PipelineComponent<JSONArray, List<Object>> pipeline = new MapperPipelineComponent(mapperKey).append(new MergerPipelineComponent());
		pipeline.processInput(jsonArray , new ClientCallback<List<Object>>() {
			
			@Override
			public void onSuccess(List<Object> result) {
				if(resultListener != null){
					// The cast is unchecked, so a wrong T shows up only where the caller reads
					// elements; a null listener drops both results and errors.
					resultListener.onSuccess((List<T>)result);
				}
			}
			
			@Override
			public void onError(ClientError error) {
				if(resultListener != null){
					resultListener.onError(error);
				}
			}
		});
		
	}
}
