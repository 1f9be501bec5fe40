/*
 * Replaces the device's tags with the given list and PUTs the device JSON, caching the device that
 * comes back. Returns false only when no device could be obtained; the handler receives the
 * response in both cases.
 */
package com.belmenia;

import com.belmenia.handlers.CarnivalTagsHandler;

import java.util.ArrayList;

/**
 * Queueable request that sets String tags on the CarnivalDevice.
 */
class QueueableHttpSetTags extends QueueableHttpRequest {
    CarnivalTagsHandler handler;
    ArrayList<String> tagsList;

    public QueueableHttpSetTags(CarnivalTagsHandler passedHandler, ArrayList<String> passedTags){
        handler = passedHandler;
        tagsList = passedTags;
    }

    public boolean executeHTTP(){
    	HttpResponseManager response = getDeviceResponse();
        device = Device.parse(response.getData());
        boolean ret = true;
        if(device != null) {
            device.setTags(tagsList);
            device.cleanDuplicateTags();
            String data  = device.toJSON().toString();
            response = new HttpResponseManager();
            response = CarnivalAPIClient.putDevice(response, data);
            device = Device.parse(response.getData());
            if(device != null)
                Carnival.getInstance().setCachedDevice(device);

            // The handler gets the PUT response even when that response does not parse into a
            // device, and ret stays true in that case.
            response.returnHandler(handler);
        }
        else {
        	response.setErrorID(response.getErrorID());
            response.returnHandler(handler);
            ret = false;
        }
        
        return ret;
    }
}
