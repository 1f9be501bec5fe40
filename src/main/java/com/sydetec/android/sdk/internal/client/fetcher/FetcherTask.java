package com.sydetec.android.sdk.internal.client.fetcher;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.sydetec.android.sdk.Sydetec;
import com.sydetec.android.sdk.client.base.ClientCallback;
import com.sydetec.android.sdk.client.base.ClientError;
import com.sydetec.android.sdk.client.error.FetcherError;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetcherTask {

	public static final String TAG = FetcherTask.class.getSimpleName();	
	private SydetecRequest sydetecRequest;
	private ClientCallback callback;

	/**
	 * The runtime type of the body picks the SydetecRequest constructor. A null body, or any other
	 * type, falls through to the no-body constructor.
	 */
	public FetcherTask(final FetcherInput input, final ClientCallback<JSONArray> callback) {
		
		this.callback = callback;
		if(input.getRequestBody() instanceof JSONObject)
		{
			sydetecRequest = new SydetecRequest(input.getMethod(), input.getUrl(),(JSONObject) input.getRequestBody(), volleyListener, volleyErrorListener);
		}else if(input.getRequestBody() instanceof MultipartEntity){
			sydetecRequest = new SydetecRequest(input.getMethod(), input.getUrl(),(MultipartEntity) input.getRequestBody(), volleyListener, volleyErrorListener);
		}else if(input.getRequestBody() instanceof String){
			sydetecRequest = new SydetecRequest(input.getMethod(), input.getUrl(),(String) input.getRequestBody(), volleyListener, volleyErrorListener);
		}else{
			sydetecRequest = new SydetecRequest(input.getMethod(), input.getUrl(), volleyListener, volleyErrorListener);
		}
	}

	public void execute() {
		getRequestQueue().add(sydetecRequest);
	}

	/**
	 * Field initializers run before the constructor body, so both listeners are already set when
	 * the constructor hands them to SydetecRequest.
	 */
	private Response.Listener<JSONArray> volleyListener = new Response.Listener<JSONArray>() {
		@Override
		public void onResponse(JSONArray response){
			if(callback != null){
				try {
					// If the first element is an object holding a "results" object, the array is
					// rebuilt as [results] or [results, error]. For example,
					// [{"results":{…},"error":{…}}] becomes [{…},{…}]. Any other shape passes
					// through unchanged.
					if (response.length() > 0) {
						Object top = response.get(0);
						if (top != null && top instanceof JSONObject) {
							JSONObject resultsTop = ((JSONObject) top).optJSONObject("results");
							if (resultsTop != null) {
								response = new JSONArray();
								response.put(resultsTop);
								JSONObject errorTop = ((JSONObject) top).optJSONObject("error");
								if (errorTop != null) {
									response.put(errorTop);
								}
							}
						}
					}
				} catch (JSONException e) { }

				callback.onSuccess(response);
			}
		}
	};

	private Response.ErrorListener volleyErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error){
			if (callback != null) {
				JSONObject jsonObject = null;
				if (error.networkResponse != null){					
					try {
						// The error body is decoded with the charset from the response headers. An
						// empty or blank body gives a FetcherError with null JSON, while a body
						// that is not JSON gives a ClientError instead.
						String bodyString = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers) );						
						if(bodyString.trim().length()>0){
							jsonObject = new JSONObject(bodyString);
						}
						callback.onError(new FetcherError(error.networkResponse.statusCode, jsonObject));
					} catch (UnsupportedEncodingException e) {
						callback.onError(new ClientError("Cannot parse the error", e));
					} catch (JSONException je) {
						callback.onError(new ClientError("Cannot parse the error", je) );
					}
				} else {
					// Status -1 marks failures that came with no HTTP response.
					callback.onError(new FetcherError(-1, jsonObject));
				}
			}
		}
	};

	/**
	 * The holder defers creating the queue until the first getRequestQueue call. Class
	 * initialization makes that happen only once, even across threads, and the shared Sydetec
	 * instance must already have a context at that point.
	 */
	private static class RequestQueueHolder{
		public static final RequestQueue INSTANCE = Volley.newRequestQueue(Sydetec.getSharedInstance().getContext());
	}

	public static RequestQueue getRequestQueue() {
		return RequestQueueHolder.INSTANCE;
	}

}
