/*
 * Sends the push token together with the app version, time zone, language, SDK version and
 * location authorization in a device PUT, once a device is available from the cache or the server.
 * A silent update leaves the token out and does not notify the handler. When no device is
 * available, the status becomes "inactive", the handler gets the device lookup's error id, and the
 * method returns false.
 */
package com.belmenia;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.belmenia.handlers.CarnivalHandler;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Queueable request to update the push token.
 */
class QueueableHttpUpdateToken extends QueueableHttpRequest {
    CarnivalHandler handler;
    String token;
    boolean slientUpdate = false;

    public QueueableHttpUpdateToken(CarnivalHandler passedHandler, String passedToken, boolean passedSlientUpdate){
        handler = passedHandler;
        token = passedToken;
        slientUpdate = passedSlientUpdate;
    }

    public boolean executeHTTP(){
        HttpResponseManager deviceResponse = getDeviceResponse();
        HttpResponseManager response = new HttpResponseManager(); 
        device = Device.parse(deviceResponse.getData());
        boolean ret = false;
        if(device != null) {
	        String timeZone = TimeZone.getDefault().getID();
	        String locale = Locale.getDefault().getLanguage();
	        
	        String version = "";
	        String carnivalVersion = Carnival.getInstance().getCarnivalVersion();
	        
	        int carnivalLocationAuth = Carnival.getInstance().getLocationAuth();
	
	        // Examine the application and retrieve the version name
	        try {
	            Context carnivalContext  = Carnival.getInstance().getContext();
	            PackageInfo packageInfo = carnivalContext.getPackageManager().getPackageInfo(carnivalContext.getPackageName(), 0);
	            // If the package lookup fails, version stays empty and is sent as an empty string.
	            version = packageInfo.versionName;
	        } catch (PackageManager.NameNotFoundException e) {
	        }
	
	        JSONObject dataObject = new JSONObject();
	        try {
				JSONObject deviceData = new JSONObject();
				
				// Silent updates send no token field and refresh only the device metadata.
				if(!slientUpdate)
					deviceData.put("token", token);
				
				deviceData.put("app_version", version);
				deviceData.put("time_zone", timeZone);
				deviceData.put("locale", locale);
				deviceData.put("sdk_version", carnivalVersion);
				deviceData.put("location_authorization", carnivalLocationAuth);
				
				dataObject.put("device", deviceData);
			} catch (JSONException e) {
			}
			
	        String data  = dataObject.toString();
	        
	        response = CarnivalAPIClient.putDevice(response, data);
	        // Set to "active" whatever the PUT returns, so a failed PUT still marks the status
	        // active and the method returns true.
	        Carnival.getInstance().setCarnivalStatus("active");
	        device = Device.parse(response.getData());
	        if(device != null)
	            Carnival.getInstance().setCachedDevice(device);
	        if(!slientUpdate)
	        	response.returnHandler(handler);
	        	
	        ret = true;
        } else {
        	response.setErrorID(deviceResponse.getErrorID());
            response.returnHandler(handler);
            Carnival.getInstance().setCarnivalStatus("inactive");
        }
        
        return ret;
    }

}
