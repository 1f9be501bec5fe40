package com.belmenia;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.belmenia.handlers.CarnivalEventsHandler;
import com.belmenia.objects.Event;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class used to send queue of event objects to the Carnival Sessions API.
 */
class QueueableHttpPostEvents extends QueueableHttpRequest {
    private final static String TAG = "QueueableHttpPostEvents";
    List<Event> batch;
    
    CarnivalEventsHandler handler;

    public QueueableHttpPostEvents(CarnivalEventsHandler passedHandler, List<Event> batch){
        handler = passedHandler;
        this.batch = batch;
    }

    public boolean executeHTTP(){
    	boolean ret = false;

        SharedPreferences appSharedPrefs =  Carnival.getInstance().getContext().getSharedPreferences("CorePushPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
        
        //INITIAL JSON object creation 
        JSONObject root = new JSONObject();
        JSONObject session = new JSONObject();
        JSONArray events = new JSONArray();
        
        try {
	        // try to pull existing backlogged events from memory. 
	        String eventsBacklog = appSharedPrefs.getString("CarnivalEvents", "");
	    	
	    	
	    	// If events exist, add each event from the backlog into the events JSON array.
	    	if(!eventsBacklog.equalsIgnoreCase("")) {
	    		Log.d(TAG, "Loaded cached events: "+eventsBacklog);
	    		// Backlogged events come before the current batch, so the array runs oldest first.
	    		events = new JSONArray(eventsBacklog);
	    	} else {
	    		Log.d(TAG, "No cached events");
	    	}

	    	// Add the current session event objects to the events array.
	        for (Event e : batch) {
	        	events.put(e.toJSON());
	        }		
			// org.json stores the session object by reference, so events added to it afterwards
			// still appear in root.
			root.put("session", session);
			session.put("events", events);
        } catch (JSONException e1) { 
        	// After a JSON error, whatever was built so far is still sent.
        	Log.e(TAG, "Error building event session JSON:"+e1.getLocalizedMessage());
        }
        
        String data = root.toString();
        
        // Send events off to be tracked 
        HttpResponseManager sessionResponse = new HttpResponseManager();
        sessionResponse = CarnivalAPIClient.postSession(sessionResponse, data);
        
        // Check to see if track was successful 
        if(sessionResponse.getErrorID() == 0) {
        	// Flush existing backlog if events were tracked
        	prefsEditor.putString("CarnivalEvents", "");
        	prefsEditor.commit();
        } else {
        	// there was an error tracking the events so they are backlogged
        	prefsEditor.putString("CarnivalEvents", events.toString());
        	prefsEditor.commit();
        	ret = true; //Trigger backup timer to retry sending these events later.
        }
        
        // Returns true only on failure, which triggers the retry timer.
        return ret;
    }
    
}
