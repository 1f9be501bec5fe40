/*
 * Downloads the message list on a background AsyncTask and passes the result to the caller's
 * handler. If a device ID is not yet known, the download is held back. retrieveMessages then
 * registers a one-shot receiver for the device-ID broadcast that Device.updateLocalId sends. That
 * receiver starts the same task later and unregisters itself.
 */
package com.belmenia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;

import com.belmenia.handlers.CarnivalMessagesHandler;

/**
 * Analytics wrapper making available certain message-related set of HTTP calls.
 */
class CarnivalMessages {

	/**
	 * Download messages from the Carnival API. When completion runs the handler method specifies will be
	 * run with either a success with the array of messages, or an error indicating the reason it failed.
	 * 
	 * If no device is cached yet, the download waits until the device ID has been received.
	 * 
	 * @param handler The method to run when the task completes, correctly handling success or failure.
	 */
	protected static void retrieveMessages(final CarnivalMessagesHandler handler) {
		// A cached device means the request can be made now, without waiting for the device-ID
		// broadcast.
		if(Carnival.getInstance().getCachedDevice() != null) {
			AsyncDownloadMessagesTask task = new AsyncDownloadMessagesTask(handler);

			task.execute();
		} else {
			IntentFilter idIntentFilter = new IntentFilter("com.carnivallabs.corepush.HAS_RECEIVED_DEVICE_ID_ACTION");

			BroadcastReceiver receiver = new BroadcastReceiver() {
			    @Override
			    public void onReceive(Context context, Intent intent) {
			    	AsyncDownloadMessagesTask task = new AsyncDownloadMessagesTask(handler);

					task.execute();
			    	
			    	// Unregistering after the first delivery makes the deferred download run once,
			    	// even if the device-ID action is broadcast again.
			    	context.unregisterReceiver(this);
			    }
			};

			// The receiver is registered on the context Carnival holds, and onReceive unregisters
			// it through the context it is given.
			Carnival.getInstance().getContext().registerReceiver(receiver, idIntentFilter);
		}
	}

	/**
	 * Background task that downloads the messages from the Carnival Service and passes the
	 * response on to the given handler.
	 */
	private static class AsyncDownloadMessagesTask extends AsyncTask<Void, Void, Void> {
		CarnivalMessagesHandler handler;

		public AsyncDownloadMessagesTask(CarnivalMessagesHandler passedHandler) {
			this.handler = passedHandler;
		}

		@Override
		protected Void doInBackground(Void... params) {
			HttpResponseManager response = new HttpResponseManager();

			response = CarnivalAPIClient.getMessages(response);

			// returnHandler is called inside doInBackground, so the handler is invoked from the
			// worker thread rather than from an onPostExecute step.
			response.returnHandler(this.handler);

			return null;
		}
	}
}
