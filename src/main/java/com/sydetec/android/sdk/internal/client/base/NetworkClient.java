/*
 * Builds request URIs against the configured environment, encodes POST and PUT parameters, and
 * runs HTTP requests through pipelines. The static helpers build a URI from the environment URL
 * plus the path, then the caller's query parameters, then the access token and client id. Instance
 * methods wrap the method, URL and body in a FetcherInput. Methods that take a JSONArray callback
 * use the fetch stage alone. Methods that take a mapper key chain the fetch, mapper and merger
 * stages and deliver a typed list. Instances hold no state.
 */
package com.sydetec.android.sdk.internal.client.base;

import android.graphics.Bitmap;
import android.net.Uri;

import com.android.volley.Request.Method;
import com.sydetec.android.sdk.Sydetec;
import com.sydetec.android.sdk.client.base.ClientCallback;
import com.sydetec.android.sdk.client.base.ClientError;
import com.sydetec.android.sdk.internal.client.fetcher.FetcherInput;
import com.sydetec.android.sdk.internal.client.fetcher.FetcherPipelineComponent;
import com.sydetec.android.sdk.internal.client.mapper.MapperPipelineComponent;
import com.sydetec.android.sdk.internal.client.merger.MergerPipelineComponent;
import com.sydetec.android.sdk.internal.managers.CredentialManager;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.AbstractContentBody;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONObject;

public class NetworkClient  {
	
	/**
	 * Query parameter names that pathWithAuthentification appends to every built URI.
	 */
	static final String PARAM_KEY_ACCESS_TOKEN = "access_token";
	static final String PARAM_KEY_CLIENT_ID = "client_id";
	
	/**
	 * Converts the map into a browser-compatible multipart body. It returns null for a null map,
	 * and also returns null if UTF-8 is rejected, which discards any parts already added.
	 */
	protected static MultipartEntity getEntityWithParameters(Map<String, Object> params) {
		if(params!=null){
			Iterator<String> iterator = params.keySet().iterator();		
			MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			while(iterator.hasNext()){
				String keyPostValue = iterator.next();
				Object postValue = params.get(keyPostValue);
				// Strings and Booleans become UTF-8 text parts through String.valueOf, so
				// Boolean.TRUE is sent as "true". Values of any other type, including null, match
				// no branch and are left out.
				if (postValue instanceof String || postValue instanceof Boolean) {
					try {
						reqEntity.addPart(keyPostValue, new StringBody(String.valueOf(postValue), Charset.forName("UTF-8")));
					} catch (UnsupportedEncodingException e) {
						return null;
					}
				} else if (postValue instanceof Bitmap){
					Bitmap bmp = (Bitmap) postValue;
			        ByteArrayOutputStream stream = new ByteArrayOutputStream();
			        // The bitmap is re-encoded as a JPEG at quality 100 and sent with filename
			        // "file" and type image/jpeg, whatever its source format was.
			        bmp.compress(Bitmap.CompressFormat.JPEG, 100 , stream);
			        byte[] byte_arr = stream.toByteArray();
			        ByteArrayBody bab = new ByteArrayBody(byte_arr, "image/jpeg", "file");
			        reqEntity.addPart(keyPostValue, bab);
				} else if (postValue instanceof AbstractContentBody){
					reqEntity.addPart(keyPostValue, (AbstractContentBody)postValue);
				}
			}
			return reqEntity;
		}
		return null;    
	}
	
	/**
	 * These overloads default to no extra query parameters and to including the auth token.
	 */
	public static Uri buildFullUri(String path){
		return buildFullUri(path,null);
	}	
	
	public static Uri buildFullUri(String path, boolean withAuthToken){
		return buildFullUri(path,null,withAuthToken);
	}	
	
	public static Uri buildFullUri(String path, Map<String, String> params) {
		return buildFullUri(path,params,true);
	}

	public static Uri buildFullUri(String path, Map<String, String> params, boolean withAuthToken) {
		// The environment URL and the path are joined by plain string concatenation, so the path
		// must carry any separating slash that the environment URL lacks.
		Uri.Builder builder = Uri.parse(Sydetec.getSharedInstance().getEnvironment().getUrl() + path).buildUpon();		 
		 if(params!=null && params.size()>0){
			 Iterator<String> iterator = params.keySet().iterator();
			 while( iterator.hasNext() ) {
				 String paramKey = iterator.next();
				 String paramValue = params.get(paramKey);
				 builder.appendQueryParameter(paramKey, paramValue);
			 }
		 }		
		Uri uri = builder.build();
		
		// The token and client id come after the caller's parameters. For example, "/items" with
		// {page:"2"} becomes <base>/items?page=2&access_token=<token>&client_id=<id>.
		return pathWithAuthentification(uri,withAuthToken);
	}

	public static Uri pathWithAuthentification(Uri uri) {
		return pathWithAuthentification(uri,true);
	}
	
	/**
	 * Keeps any query the URI already has and appends to it. The token is read only when
	 * withAuthToken is true. A null or empty token or client id is skipped, so an unauthenticated
	 * call carries only client_id.
	 */
	public static Uri pathWithAuthentification(Uri uri, boolean withAuthToken) {
		Uri.Builder builder = uri.buildUpon();
		
		String authToken = null;		
		if(withAuthToken)
			authToken = CredentialManager.getAuthToken();
		
		String clientId = Sydetec.getSharedInstance().getClientId();
		
		if (authToken!=null && authToken.length()>0) {
			builder.appendQueryParameter(PARAM_KEY_ACCESS_TOKEN, authToken);
		}
		if (clientId != null && clientId.length()>0) {
			builder.appendQueryParameter(PARAM_KEY_CLIENT_ID, clientId);
		}
	
		return builder.build();
	}

	/*
	 *HTTP METHODS
	 */
	public void postPath(Boolean contentTypeJSON, Uri uri, Map<String, Object> params, ClientCallback<JSONArray> resultListener)
	{
		// In JSON mode the params map is serialized as a JSONObject body; otherwise the call falls
		// through to the multipart overload.
		if(contentTypeJSON)
		{
			JSONObject jsonToPost = new JSONObject(params);
			FetcherInput input = new FetcherInput(Method.POST, uri.toString(),jsonToPost);			
			executeFetchRequest(input, resultListener);
		}else{
			postPath(uri, params, resultListener);
		}
	}
	
	public void postPath(Uri uri, Map<String, Object> params, ClientCallback<JSONArray> resultListener)
	{
		// A null params map yields a null entity, which makes FetcherTask send the request with no
		// body.
		MultipartEntity entityToPost = getEntityWithParameters(params);
		FetcherInput input = new FetcherInput(Method.POST, uri.toString(),entityToPost);
		executeFetchRequest(input, resultListener);
	}
	
	public void getPath(Uri uri, ClientCallback<JSONArray> resultListener)
	{
		FetcherInput input = new FetcherInput(Method.GET, uri.toString());
		executeFetchRequest(input,resultListener);
	}

	/**
	 * The mapper-key overloads deliver mapped, merged lists instead of the raw JSON array.
	 */
	public <T> void postPath(Uri uri, Map<String, Object> params,final String mapperKey, final ClientCallback<List<T>> resultListener)
	{
		MultipartEntity entityToPost = getEntityWithParameters(params);
		FetcherInput input = new FetcherInput(Method.POST, uri.toString(),entityToPost);		
		executeRequest(input,mapperKey, resultListener);
	}
	
	public <T> void getPath(Uri uri, final String mapperKey, final ClientCallback<List<T>> resultListener)
	{
		FetcherInput fetcherInput = new FetcherInput(Method.GET, uri.toString());
		executeRequest(fetcherInput,mapperKey, resultListener);
	}
	
	public <T> void putPath(Uri uri, Map<String, Object> params,final String mapperKey, final ClientCallback<List<T>> resultListener)
	{
		MultipartEntity entityToPost = getEntityWithParameters(params);
		FetcherInput fetcherInput = new FetcherInput(Method.PUT, uri.toString(),entityToPost);
		executeRequest(fetcherInput,mapperKey, resultListener);
	}
	
	public <T> void putPath(Uri uri, ClientCallback<JSONArray> resultListener)
	{
		// PUT with no body, reported as raw JSON like the fetch-only methods.
		FetcherInput fetcherInput = new FetcherInput(Method.PUT, uri.toString());
		executeFetchRequest(fetcherInput,resultListener);
	}
	
	public void deletePath(Uri uri, ClientCallback<JSONArray> resultListener)
	{
		FetcherInput fetcherInput = new FetcherInput(Method.DELETE, uri.toString());
		executeFetchRequest(fetcherInput,resultListener);
	}
	
	/**
	 * Runs the fetch stage alone. The callback gets the JSONArray that FetcherTask delivers, which
	 * is reshaped when its first element holds a "results" object.
	 */
	protected void executeFetchRequest(final FetcherInput input, final ClientCallback<JSONArray> resultListener){
		FetcherPipelineComponent pipeline = new FetcherPipelineComponent();		
		pipeline.processInput(input,resultListener);
	}
	
	/**
	 * Stages run in the order fetch, mapper, merger. An error from any stage skips the rest
	 * through CombinePipeline and reaches the listener directly.
	 */
	protected <T> void executeRequest(final FetcherInput input, final String mapperKey, final ClientCallback<List<T>> resultListener){
		PipelineComponent<FetcherInput, List<Object>> pipeline = new FetcherPipelineComponent()
		.append(new MapperPipelineComponent(mapperKey))
		.append(new MergerPipelineComponent());
		
		pipeline.processInput(input, new ClientCallback<List<Object>>() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(List<Object> result) {
				if(resultListener != null){
					// Unchecked cast: the merger's List<Object> is handed over as List<T> without
					// checking the elements.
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
