/*
 * Shows the device's message stream in a WebView that authenticates with HTTP basic credentials
 * split from the app key. Every link the page follows opens in MessageActivity instead. onCreate
 * derives the credentials before configuring the WebView, then loads the stream. If no device is
 * cached yet, loading waits for the device-ID broadcast. Meanwhile it fetches the message list,
 * marks every message read and records one impression batch covering all of them.
 */
package com.belmenia;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belmenia.handlers.CarnivalMessagesHandler;

import java.util.ArrayList;

public final class CarnivalStreamActivity extends Activity {
	private static String TAG = CarnivalStreamActivity.class.getSimpleName();
	
	/**
	 * Both stay empty unless generateBasicAuthCredentials finds an app key longer than 12
	 * characters.
	 */
	private String appKeyUser = "";
	private String appKeyPass = "";
	/**
	 * The %s placeholder is filled with the device ID in loadMessageStream.
	 */
	private String baseStreamURL = "https://devices.carnivalmobile.com/v4/devices/%s/messages.html";
	
	private WebView webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_stream);
		
		setTitle("Messages");

		setupActionBar();
		
		// Must run before the credentials are given to the WebView below and before any auth
		// challenge, since both read these two fields.
		generateBasicAuthCredentials();

		webView = (WebView) findViewById(R.id.webView);
		
		webView.setWebViewClient(new StreamWebViewClient());
		webView.setHttpAuthUsernamePassword("devices.carnivalmobile.com", "Application", appKeyUser, appKeyPass);
		
		loadMessageStream();
		
		// Every returned message is marked read and counted as an impression in a single batch; a
		// failed fetch is ignored.
		Carnival.getMessages(new CarnivalMessagesHandler() {
			@Override
			public void resultOK(ArrayList<CarnivalMessage> result, int code) {
				ArrayList<String> messageIDs = new ArrayList<String>(result.size());
				
				for(CarnivalMessage message : result) {
					message.setAsRead(true);
					
					messageIDs.add(message.getMessageID());
				}
				
				EventTracker.getInstance().trackMessageImpressionBatch(messageIDs);
			}

			@Override
			public void resultError(int errorCode) {
				// do nothing
			}
		});
	}

	/**
	 * Set up the {@link android.app.ActionBar}, if the API is available.
	 * 
	 */
	@TargetApi(11)
	private void setupActionBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	private void loadMessageStream() {
		Device device = Carnival.getInstance().getCachedDevice();

		if(device != null) {
			// onServer is applied to the URL after the device ID has been substituted into the
			// template.
			String streamURL = CarnivalAPIClient.onServer(String.format(baseStreamURL, device.getId()));

			webView.loadUrl(streamURL);
		} else {
			IntentFilter idIntentFilter = new IntentFilter("com.carnivallabs.corepush.HAS_RECEIVED_DEVICE_ID_ACTION");

			BroadcastReceiver receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// The device is read again at broadcast time because it was null when this
					// receiver was registered.
					Device device = Carnival.getInstance().getCachedDevice();
					
					String streamURL = CarnivalAPIClient.onServer(String.format(baseStreamURL, device.getId()));

					webView.loadUrl(streamURL);
					
					// The receiver removes itself after the first load, so the stream is loaded
					// only once this way.
					context.unregisterReceiver(this);
				}
			};

			registerReceiver(receiver, idIntentFilter);
		}
	}
	
	private void generateBasicAuthCredentials() {
		String appKey = Carnival.getInstance().getAppKey();
		
		// The key is split at index 12, so a 20-character key gives a 12-character user and an
		// 8-character password. A key of exactly 12 characters or fewer leaves both empty.
		if(appKey.length() > 12) {
			this.appKeyUser = appKey.substring(0, 12);
			this.appKeyPass = appKey.substring(12);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means this activity shows no options menu.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;

		switch(item.getItemId()) {
			// The up arrow enabled in setupActionBar arrives as android.R.id.home and simply
			// closes this screen.
			case android.R.id.home:
				finish();

				handled = true;
				break;

			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}

		return handled;
	}
	
	private class StreamWebViewClient extends WebViewClient {

		@Override
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
			// Every challenge gets the same split app key, whatever the host or realm.
			handler.proceed(appKeyUser, appKeyPass);
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Link navigations inside the stream page are not loaded here but handed to
			// MessageActivity, with the URL passed as the "EXTRA_MESSAGE_URI" extra.
			Intent i = new Intent(CarnivalStreamActivity.this, MessageActivity.class);
			i.putExtra("EXTRA_MESSAGE_URI", url);

			startActivity(i);

			// Make sure you return true otherwise the URL will still be loaded in the WebView
			return true;
		}
		
	}
}
