/*
 * Builds and sends the device-service HTTP calls that queued jobs make. Each helper checks
 * connectivity through preHttpProcess, fills the device ID into a URL template through
 * injectAppId, lets onServer swap in an override host, and hands the request to one lazily created
 * HttpsConnectionManager. The HttpResponseManager passed in is returned, or replaced by the
 * connection manager's result, and carries any error ID back to the caller. The context, cached
 * device and stored DeviceID all come from the Carnival singleton and its shared preferences, so
 * Carnival.startEngine must have set the context before any call here.
 */
package com.belmenia;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import org.json.JSONObject;

class CarnivalAPIClient {
	private static final String TAG = CarnivalAPIClient.class.getSimpleName();
	private HttpsConnectionManager http = null;
	private static CarnivalAPIClient instance = null;

	/**
	 * The %s in these templates is filled with the device ID by injectAppId; GETURL and PUTURL
	 * address the same device resource.
	 */
	private static final String GETURL = "https://devices.pushservice.example/v4/devices/%s.json";
	private static final String PUTURL = "https://devices.pushservice.example/v4/devices/%s.json";
	/**
	 * POSTURL has no placeholder, so postDevice passes it straight to onServer instead of through
	 * injectAppId.
	 */
	private static final String POSTURL = "https://devices.pushservice.example/v4/devices.json";
	protected static final String DEVICES_BASEURL = "https://devices.pushservice.example/v4";
	
	private static final String MESSAGESURL = "https://devices.pushservice.example/v4/devices/%s/messages.json";

	protected final static String EVENTS_BASEURL = "https://events.pushservice.example/v4";
	/**
	 * Sessions go to the events host, while locations below go to the devices host.
	 */
	private final static String SESSIONURL = EVENTS_BASEURL + "/devices/%s/sessions.json";
	private final static String LOCATIONURL = DEVICES_BASEURL + "/devices/%s/locations.json";

	/**
	 * The system property carnival.server.url, when set (e.g. "http://127.0.0.1:8080"), replaces
	 * the scheme and host of a push server URL, the pages' too; unset, the URL stays as written.
	 */
	protected static String onServer(String url) {
		String server = System.getProperty("carnival.server.url");
		return server == null ? url : server + url.substring(url.indexOf('/', url.indexOf("//") + 2));
	}

	private CarnivalAPIClient() {
		this.http = new HttpsConnectionManager();
	}

	private static CarnivalAPIClient getAPIClient() {
		if (instance == null) {
			instance = new CarnivalAPIClient();
		}
		return instance;
	}

	protected static HttpResponseManager getDevice(HttpResponseManager response) {
		CarnivalAPIClient self = CarnivalAPIClient.getAPIClient();
		final String idFromSPS = Carnival.getInstance().getContext()
				.getSharedPreferences(Carnival.PREFS_KEY, Activity.MODE_PRIVATE)
				.getString("DeviceID", "");

		// No stored device ID means the device has no server record yet, so a fresh Device is
		// serialised without its id field and POSTed; otherwise the existing record is fetched by
		// its ID.
		if (idFromSPS.equalsIgnoreCase("")) {
			Device d = new Device(Carnival.getInstance().getContext());
			JSONObject json = d.toJSON();
			json.remove("id");
			String data = json.toString();
			response = CarnivalAPIClient.postDevice(response, data);
		} else {
			response = self.http.get(
					CarnivalAPIClient.injectAppId(CarnivalAPIClient.GETURL),
					response);
		}
		return response;
	}

	protected static HttpResponseManager putDevice(HttpResponseManager response, String data) {
		CarnivalAPIClient self = CarnivalAPIClient.getAPIClient();
		response = CarnivalAPIClient.preHttpProcess(response);
		// Error ID 0 means preHttpProcess found a network; any other value skips the request and
		// returns the flagged response as it came in.
		if(response.getErrorID() == 0) {
			response = self.http.put(CarnivalAPIClient.injectAppId(PUTURL), data,
				response);
		}
		return response;
	}

	protected static HttpResponseManager postSession(HttpResponseManager response, String data) {
		CarnivalAPIClient self = CarnivalAPIClient.getAPIClient();
		Log.d(TAG, "POST session: " + data);
		response = CarnivalAPIClient.preHttpProcess(response);
        if (response.getErrorID() == 0) {
        	response = self.http.post(CarnivalAPIClient.injectAppId(SESSIONURL), data, response);
        } 
		return response;
	}

	protected static HttpResponseManager postLocation(HttpResponseManager response, String data) {
		CarnivalAPIClient self = CarnivalAPIClient.getAPIClient();
		response = CarnivalAPIClient.preHttpProcess(response);
        if (response.getErrorID() == 0) {
        	response = self.http.post(CarnivalAPIClient.injectAppId(LOCATIONURL), data, response);
        } 
		return response;
	}

	protected static HttpResponseManager getMessages(HttpResponseManager response) {
		CarnivalAPIClient self = CarnivalAPIClient.getAPIClient();
		response = CarnivalAPIClient.preHttpProcess(response);

		if (response.getErrorID() == 0) {
			response = self.http.get(CarnivalAPIClient.injectAppId(MESSAGESURL), response);
		}

		return response;
	}
	
	private static HttpResponseManager postDevice(HttpResponseManager response, String data) {
		CarnivalAPIClient self = CarnivalAPIClient.getAPIClient();
		response = CarnivalAPIClient.preHttpProcess(response);
        if (response.getErrorID() == 0) {
        	response = self.http.post(onServer(POSTURL), data, response);
        } 
		return response;
	}
	
	// flags the response with error 1 when there is no active network
	private static HttpResponseManager preHttpProcess(HttpResponseManager response) {
		Carnival carnival = Carnival.getInstance();
		ConnectivityManager cm = (ConnectivityManager) carnival.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netinfo = cm.getActiveNetworkInfo();

		// Only a missing active network sets the flag; an error ID already on the response is left
		// untouched.
		if (netinfo == null) {
			response.setErrorID(1);
		}

		return response;
	}

	private static String injectAppId(String url) {
		final SharedPreferences appSharedPrefs = Carnival.getInstance().getContext()
				.getSharedPreferences(Carnival.PREFS_KEY, Activity.MODE_PRIVATE);
		String ret = "";
		Device dev = Carnival.getInstance().getCachedDevice();

		// The cached Device's ID takes priority over the one in preferences; with neither, the
		// fallback is an empty string and the ID segment comes out empty, as in /devices/.json.
		if (dev != null) {
			String devId = dev.getId();
			ret = String.format(url, devId);
		} else {
			String devId = appSharedPrefs.getString("DeviceID", "");
			ret = String.format(url, devId);
		}

		return onServer(ret);
	}
}
