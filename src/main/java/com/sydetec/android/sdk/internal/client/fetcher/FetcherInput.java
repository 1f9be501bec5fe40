/*
 * Holds the HTTP method code, URL and optional body for one request; FetcherTask picks its request
 * constructor from the body's runtime type.
 */
package com.sydetec.android.sdk.internal.client.fetcher;

public class FetcherInput {

	private int method;
	private String url;
	/**
	 * Null means no body is sent.
	 */
	private Object requestBody = null;
	
	public FetcherInput(int method, String url) {
		super();
		this.method = method;
		this.url = url;
	}
	
	public FetcherInput(int method, String url, Object requestBody) {
		super();
		this.method = method;
		this.url = url;
		this.requestBody = requestBody;
	}

	public int getMethod() {
		return method;
	}

	public String getUrl() {
		return url;
	}
	
	public Object getRequestBody() {
		return requestBody;
	}
	
	
}
