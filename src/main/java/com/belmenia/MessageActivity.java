package com.belmenia;

import android.annotation.TargetApi;
import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;

/**
 * Class render the HTML rich message content.
 * 
 * Creates an external Activity context.
 */
public final class MessageActivity extends Activity {
	
	
	protected static final String EXTRA_MESSAGE_URI = "EXTRA_MESSAGE_URI";
	protected static final String EXTRA_MESSAGE_ID = "_m";
	protected static final String EXTRA_NOTIFICATION_ID = "_nid";
	
	/**
	 * The first %s is the device id and the second the message id. The host of this URI also
	 * decides which HTTP auth requests receive the app key credentials.
	 */
	private static final String baseUri = "https://devices.carnivalmobile.com/v4/devices/%s/messages/%s";
	
	private String appKeyUser = "";
	private String appKeyPass = "";
	private WebView webView;

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stream);

		setupActionBar();

    	//Get basic auth creds.
    	generateBasicAuthCredentials();
    	
        //Obtain arguments to determine if its logging an
        //an event for an Opened Push Notification or is
        //a normal Message Stream open.
		String stringUri = getIntent().getStringExtra(EXTRA_MESSAGE_URI);
		String messageId = getIntent().getStringExtra(EXTRA_MESSAGE_ID);
		String notificationId = getIntent().getStringExtra(EXTRA_NOTIFICATION_ID);
		
		//Setup webview.
		webView = (WebView) findViewById(R.id.webView);
		webView.setWebViewClient(new MessageWebViewClient());
		
		//If a full URI.
		if(stringUri != null){
			webView.loadUrl(stringUri);
			//Extract message id.
            final String[] segments = stringUri.split("/");
            // The last path segment is taken as the message id. String.split drops trailing empty
            // strings, so ".../messages/abc/" still yields "abc". A URI without "/" is used whole.
            final String idStr = segments[segments.length-1];
			//Log open event aka Opened Push Notification.
			EventTracker.getInstance().trackMessageTap(idStr, notificationId);
		}
		//If a message id is passed.
		else if(messageId != null){
			// Only this branch records an impression as well as a tap. A full URI records the tap
			// alone.
			stringUri = buildUri(messageId);
			webView.loadUrl(stringUri);
			//Log full message impression event and tap event.
			EventTracker.getInstance().trackMessageImpression(messageId, notificationId);
			EventTracker.getInstance().trackMessageTap(messageId, notificationId);
		}
		
	}

	/**
	 * The host is compared case-insensitively with the host parsed from baseUri. A null host never
	 * matches.
	 */
	private static boolean isDevicesApiHost(String host) {
		final String apiHost = Uri.parse(CarnivalAPIClient.onServer(baseUri)).getHost();
		return host != null && apiHost != null && host.equalsIgnoreCase(apiHost);
	}

	private String buildUri(String messageId) {
		final String uri = String.format(Locale.US, 
				baseUri, 
				Carnival.getInstance().getCachedDevice().getId(), 
				messageId);
		return CarnivalAPIClient.onServer(uri);
	}

	/**
	 * Fill up variable with Basic Auth credentials used with Devices Api.
	 */
	private void generateBasicAuthCredentials(){
    	final String appKey = Carnival.getInstance().getAppKey();
    	// The first 12 characters become the user name and the rest the password. For example, a
    	// 20-character key splits 12 + 8. A key of 12 characters or fewer leaves both as empty
    	// strings.
    	if(appKey.length() > 12){
    		appKeyUser = appKey.substring (0,12);
    		appKeyPass = appKey.substring (12);
    	}
	}
	
	/**
	 * Set up the {@link android.app.ActionBar}, if the API is available.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setupActionBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
				&& getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown.
		return false;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// The Up button closes this activity.
			finish();
			break;

		default:
			ret = super.onOptionsItemSelected(item);
		}

		return ret;
	}

	private class MessageWebViewClient extends WebViewClient {
		
		@Override
		public void onReceivedHttpAuthRequest (WebView view, HttpAuthHandler handler, String host, String realm){
			//Authenticate the webview.
			if(isDevicesApiHost(host)){
				// Only the devices API host gets the app key credentials. Any other host falls to
				// WebViewClient's default handling.
				handler.proceed(appKeyUser, appKeyPass);
			} else {
				super.onReceivedHttpAuthRequest(view, handler, host, realm);
			}
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.i(getClass().getCanonicalName(), "Processing webview url click... " + url);
			// Every link is loaded into this same WebView. Returning true tells the WebView not to
			// handle the URL itself.
			view.loadUrl(url);
			return true;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			//Set the page title to the Activity title.
            MessageActivity.this.setTitle(view.getTitle());
		}
		
	}

}
