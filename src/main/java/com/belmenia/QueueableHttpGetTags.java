/*
 * Reads the device, cached or fetched, and hands the response, whose data is the device JSON, to
 * the tags handler. Returns false only when that data does not parse into a device; the handler is
 * called either way.
 */
package com.belmenia;

import com.belmenia.handlers.CarnivalTagsHandler;

/**
 * Queueable request to query for Device Tags.
 */
class QueueableHttpGetTags extends QueueableHttpRequest {
    CarnivalTagsHandler handler;

    public QueueableHttpGetTags(CarnivalTagsHandler passedHandler){
        handler = passedHandler;
    }

    public boolean executeHTTP(){
    	HttpResponseManager response = getDeviceResponse();
        device = Device.parse(response.getData());
        boolean ret = true;
        if(device != null)
            response.returnHandler(handler);
        else {
        	response.setErrorID(response.getErrorID());
            response.returnHandler(handler);
            ret = false;
        }
        
        return ret;
    }
}
