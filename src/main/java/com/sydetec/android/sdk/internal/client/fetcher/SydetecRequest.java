/*
 * Sends one server call through Volley and turns the reply into a JSONArray for the listener. The
 * JSONObject, multipart and no-body constructors all chain into the String constructor, which
 * turns off caching and gives POST calls a retry policy. A multipart request keeps its entity in a
 * field, and getBodyContentType and getBody check that field before falling back to the JSON
 * behaviour of JsonRequest. parseNetworkResponse hands the server Date header to ServerTimeManager
 * first, then classifies the trimmed body.
 */
package com.sydetec.android.sdk.internal.client.fetcher;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.sydetec.android.sdk.internal.managers.ServerTimeManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Volley request behind every server call. A JSON or String body is sent as JSON, a
 * MultipartEntity as multipart/form-data. Every 2xx body is handed over as a JSONArray: an empty
 * body gives an empty array, and a single object is wrapped as [object].
 */
public class SydetecRequest extends JsonRequest<JSONArray> {

	/**
	 * Non-null only for the multipart constructor, and only then do getBodyContentType and getBody
	 * take the multipart path.
	 */
	private MultipartEntity multipartEntity = null;

	public SydetecRequest(int method, String url, JSONObject body, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
		// A null object becomes a null string, so the request goes out with no body.
		this(method, url, body == null ? null : body.toString(), listener, errorListener);
	}

	public SydetecRequest(int method, String url, MultipartEntity body, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
		// The JSON body is null, so the entity set next is the only body; it can only be assigned
		// after this() because this() must be the first statement.
		this(method, url, (String) null, listener, errorListener);
		this.multipartEntity = body;
	}

	public SydetecRequest(int method, String url, String body, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
		super(method, url, body, listener, errorListener);
		// Volley neither stores nor serves a cached copy, so every call goes to the network.
		setShouldCache(false);
		// RetryHelper already retries where a call needs it, so Volley must not send a POST twice.
		if (method == Method.POST) {
			setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		}
	}

	public SydetecRequest(int method, String url, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
		this(method, url, (String) null, listener, errorListener);
	}

	@Override
	public String getBodyContentType() {
		if (multipartEntity != null) {
			// The entity's own content type carries its boundary, so the header matches the bytes
			// that getBody writes.
			return multipartEntity.getContentType().getValue();
		}
		return super.getBodyContentType();
	}

	@Override
	public byte[] getBody() {
		if (multipartEntity != null) {
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			try {
				// The whole entity is buffered in memory before it is sent.
				multipartEntity.writeTo(outputStream);
			} catch (IOException e) {
				VolleyLog.e("Cannot write the multipart body of %s", getUrl());
				// A write failure is only logged, and Volley gets null in place of the body.
				return null;
			}
			return outputStream.toByteArray();
		}
		return super.getBody();
	}

	/**
	 * A body that cannot be read as JSON fails with the response attached, so FetcherTask reports
	 * it as a ClientError rather than as a call that got no response.
	 */
	@Override
	protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
		// Runs before any parsing, so the server time is recorded even when the body later fails.
		ServerTimeManager.registerDeltaTime(response.headers.get("Date"));
		try {
			// The charset comes from the Content-Type header, else PROTOCOL_CHARSET. Trimming lets
			// a body such as "  [1]" still match the '[' test below.
			String bodyString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET)).trim();
			JSONArray result;
			// An empty body, as sent with a 204, becomes [] rather than an error.
			if (bodyString.length() == 0) {
				result = new JSONArray();
			} else if (bodyString.startsWith("[")) {
				result = new JSONArray(bodyString);
			} else if (bodyString.startsWith("{")) {
				// For example {"id":1} becomes [{"id":1}], so listeners always index into an
				// array.
				result = new JSONArray();
				result.put(new JSONObject(bodyString));
			} else {
				// Any other body, such as the plain text OK, fails as a parse error.
				return Response.error(new ParseError(response));
			}
			return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(response));
		} catch (JSONException je) {
			return Response.error(new ParseError(response));
		}
	}
}
