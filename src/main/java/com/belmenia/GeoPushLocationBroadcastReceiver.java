/*
 * Handles a one-shot location broadcast: it first cancels the pending request that delivered it,
 * then decides whether the new location should be reported. Accepted locations are stored on the
 * Carnival singleton and reverse-geocoded on a background task, which posts city, state, country
 * and coordinates as JSON. If no device has been cached yet, the work waits for the device-id
 * broadcast through a temporary receiver that unregisters itself. The outer receiver also
 * unregisters itself, so it works only when registered at runtime on the same context.
 */
package com.belmenia;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 
 * Receives single location updates and posts the reverse-geocoded location to Carnival. 
 *
 */
public final class GeoPushLocationBroadcastReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		Intent boradcastLocationIntent = new Intent("com.carnivallabs.corepush.SINGLE_LOCATION_UPDATE_GEOPUSH_ACTION");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, boradcastLocationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// The PendingIntent matches the one used to request the update (same action and request
		// code), so this removes that request and no further updates are delivered here.
		locationManager.removeUpdates(pendingIntent);
		
		String key = LocationManager.KEY_LOCATION_CHANGED;
		// LocationManager puts the fix under KEY_LOCATION_CHANGED; a null fix or a rejected one
		// ends processing with only the unregister below.
		final Location location = (Location) intent.getExtras().get(key);
		
		if (location != null && Carnival.getInstance().shouldUpdateLocation(location))
		{
			// With no geocoder backend nothing is stored or posted.
			if (Geocoder.isPresent())
			{
				//we can safely perform the fetch
				if (Carnival.getInstance().getCachedDevice() != null)
				{
					Carnival.getInstance().setLatestLocation(location);
					ReverseGeocodingAndPostTask reverseGeocodingAndPostTask = new ReverseGeocodingAndPostTask(context, location);
					reverseGeocodingAndPostTask.execute();					
				}
				else
				{
					// Wait until the device id has been received before posting
					IntentFilter idIntentFilter = new IntentFilter("com.carnivallabs.corepush.HAS_RECEIVED_DEVICE_ID_ACTION");		
					
					// Captures the final location, runs the post once after the device-id
					// broadcast arrives, then unregisters itself.
					BroadcastReceiver receiver = new BroadcastReceiver()
					{
						@Override
						public void onReceive(Context context, Intent intent)
						{
							Carnival.getInstance().setLatestLocation(location);
							ReverseGeocodingAndPostTask reverseGeocodingAndPostTask = new ReverseGeocodingAndPostTask(context, location);
							reverseGeocodingAndPostTask.execute();
							context.unregisterReceiver(this);
						}						
					};
					
					context.registerReceiver(receiver, idIntentFilter);
				}
			}
		}
		
		// Runs on every path, so this receiver handles only a single broadcast.
		context.unregisterReceiver(this);
	}
	
	private class ReverseGeocodingAndPostTask extends AsyncTask<Void, Void, Void>
	{
		Context mContext;
		Location mLocation;
		
		public ReverseGeocodingAndPostTask(Context context, Location location)
		{
			super();
			mContext = context;
			mLocation = location;
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			// Runs in doInBackground because getFromLocation blocks on network I/O.
			Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());  
			List<Address> addresses = null;
			try
			{
				// Asks for at most one address. An IOException leaves the list null, and then
				// nothing is posted.
				addresses = geocoder.getFromLocation(mLocation.getLatitude(), mLocation.getLongitude(), 1);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}  
			
			if (addresses != null && addresses.size() > 0)
			{
				Address address = addresses.get(0);
				
				HttpResponseManager response = new HttpResponseManager();
				JSONObject locationDataJSON = new JSONObject();
				JSONObject locationWrapperJSON = new JSONObject();
				
				// Current device time with milliseconds and a numeric zone offset such as +0100;
				// Locale.US keeps the digits ASCII.
				String dateTimeString = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(new Date());

				try {
					locationDataJSON.put("latitude", mLocation.getLatitude());
					locationDataJSON.put("longitude", mLocation.getLongitude());
					locationDataJSON.put("date", dateTimeString);
					// The "city" field is filled from the sub-admin area rather than the locality.
					locationDataJSON.put("city", address.getSubAdminArea());
					locationDataJSON.put("country", address.getCountryName());
					locationDataJSON.put("state", address.getAdminArea());
					locationWrapperJSON.put("location", locationDataJSON);
				} catch (JSONException e) {
					// Post whatever has been filled in so far.
				}
				// Sends {"location":{...}}. If a put fails before the wrapper is filled, an empty
				// object is sent. The response is not inspected.
				CarnivalAPIClient.postLocation(response, locationWrapperJSON.toString());
			}
			return null;
		}
	}
}
