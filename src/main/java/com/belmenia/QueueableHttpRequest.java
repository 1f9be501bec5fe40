/*
 * Base for queued device requests. Subclasses run one blocking request in executeHTTP, and
 * getDeviceResponse gives them the device as response data, taken from the cached copy or, when
 * none is cached, fetched from the server and cached if it parses.
 */
package com.belmenia;

abstract class QueueableHttpRequest {
    protected Device device;

    abstract public boolean executeHTTP();

    protected HttpResponseManager getDeviceResponse(){
        HttpResponseManager response = new HttpResponseManager();
        device = Carnival.getInstance().getCachedDevice();
		if(device == null) {
	        response = CarnivalAPIClient.getDevice(response);
	        device = Device.parse(response.getData());
	        if(device != null)
	        	Carnival.getInstance().setCachedDevice(device);
		} else {
			response.setData(device.toJSON());			
		}
		
		return response;
    }

}
