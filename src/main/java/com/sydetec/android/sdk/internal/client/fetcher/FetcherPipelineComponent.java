/*
 * Pipeline stage that sends the request described by a FetcherInput on the shared Volley queue and
 * reports the JSON response or error.
 */
package com.sydetec.android.sdk.internal.client.fetcher;

import com.sydetec.android.sdk.client.base.ClientCallback;
import com.sydetec.android.sdk.internal.client.base.PipelineComponent;

import org.json.JSONArray;

public class FetcherPipelineComponent extends PipelineComponent<FetcherInput,JSONArray> {

	@Override
	public void processInput(FetcherInput input, ClientCallback<JSONArray> callback) {
		(new FetcherTask(input,callback)).execute();
	}

}
