/*
 * Holds the device registration record exchanged with the Carnival API. It is built either from
 * stored preferences and the current environment, or parsed from an API JSON response. toJSON
 * serialises every declared field by reflection, so any field added to the class also joins the
 * outgoing payload. The ID is kept in the CorePushPrefs preferences. updateLocalId writes it and
 * broadcasts the device-ID action that other classes wait on, and clearId removes it. Both
 * construction paths refresh the advertising ID.
 */
package com.belmenia;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Device {

	private String id;
	private String alias;

	/**
	 * Field names are written with underscores because toJSON uses each field name unchanged as
	 * its JSON key.
	 */
	private String hardware_name;
	private String os_name;
	private String os_version;
	private String app_version;
	private String locale;
	private String hardware_version;

	private String token;
	private Date updated_at;
	private Date created_at;

	private String time_zone;
	private ArrayList<String> tags = new ArrayList<String>();

	/**
	 * Kept as a string; getBadgeCount parses it with Integer.parseInt, so a non-numeric value
	 * makes that call throw NumberFormatException.
	 */
	private String badge;

	private String advertiser_id;
	private boolean advertiser_id_opt_out;
	
	private int location_authorization;

	/**
	 * Populates what information it can, based on Shared Preferences or
	 * the current environment. Does not populate "token".
	 */
	protected Device(Context context) {
		SharedPreferences appSharedPrefs = context.getSharedPreferences("CorePushPrefs", 0);

		// An empty string, not null, marks that no ID has been stored; hasId depends on this.
		this.id = appSharedPrefs.getString("DeviceID", "");
		this.hardware_name = android.os.Build.MODEL;
		this.os_name = "Android";
		this.app_version = this.getAppVersion(context);
		this.locale = Locale.getDefault().toString();
		this.os_version = android.os.Build.VERSION.RELEASE;
		this.hardware_version = android.os.Build.HARDWARE;
		this.time_zone = TimeZone.getDefault().getID();
		this.tags = new ArrayList<String>();
		this.badge = "0";
		this.location_authorization = Carnival.getInstance().getLocationAuth();

		// getAdvertisingIdInfo is a blocking call that throws IllegalStateException on the main
		// thread. That exception and the other failures are caught below, leaving the ad fields
		// unset.
		updateAdInfo(context);
	}
	
	private void updateAdInfo(Context context) {
		try {
			AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
			
			// A caught failure leaves advertiser_id and the opt-out flag as they were, which on a
			// new object means null and false.
			this.advertiser_id = adInfo.getId();
			this.advertiser_id_opt_out = adInfo.isLimitAdTrackingEnabled();
		} catch(IllegalStateException e) {
			e.printStackTrace();
		} catch (GooglePlayServicesRepairableException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (GooglePlayServicesNotAvailableException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Used only by parse, which fills in the fields itself.
	 */
	private Device() {
	}

	/**
	 * Parses a JSONObject into a Device object and populates its details.
	 * 
	 * @param jsonDevice
	 *            JSONObject conforming to the Carnival API return for a Device.
	 * @return the parsed Device, or null if the input is null or malformed.
	 */
	protected static Device parse(JSONObject jsonDevice) {
		Device device = new Device();

		if (jsonDevice == null) {
			return null;
		} else {
			try {
				// A missing "device" key makes getJSONObject throw, and the catch turns that into
				// a null result. The other keys use opt methods, so missing ones become "" or 0.
				JSONObject actualJSON = jsonDevice.getJSONObject("device");

				device.id = actualJSON.optString("id");

				device.hardware_name = actualJSON.optString("hardware_name");
				device.os_name = actualJSON.optString("os_name");
				device.app_version = actualJSON.optString("app_version");
				device.locale = actualJSON.optString("locale");
				device.os_version = actualJSON.optString("os_version");
				device.hardware_version = actualJSON.optString("hardware_version");

				device.time_zone = actualJSON.optString("time_zone");
				device.location_authorization = actualJSON.optInt("location_authorization");
				
				device.advertiser_id = actualJSON.optString("advertiser_id");

				// badge defaults to "0" so that getBadgeCount can always parse a value from a
				// response that lacks it.
				if (actualJSON.has("badge"))
					device.badge = actualJSON.optString("badge");
				else
					device.badge = "0";

				device.tags = new ArrayList<String>();
				if (actualJSON.has("tags")) {
					// A "tags" value that is not an array throws JSONException, which makes the
					// whole parse return null.
					JSONArray tagsArray = actualJSON.getJSONArray("tags");
					for (int i = 0; i < tagsArray.length(); i++)
						device.tags.add(tagsArray.getString(i));
				}

				if (actualJSON.has("token"))
					device.token = actualJSON.optString("token");
				else
					device.token = "";
			} catch (JSONException e) {
				return null;
			}
			
			// Runs only after a successful parse. It replaces the advertiser_id read above
			// whenever the local lookup succeeds.
			device.updateAdInfo(Carnival.getInstance().getContext());

			return device;
		}
	}

	private String getAppVersion(Context context) {
		String version = "";

		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// version stays "" if the package lookup fails.
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}

		return version;
	}

	/**
	 * Creates a properly formatted JSONObject prepared for submission to the
	 * Carnival API for updates.
	 * 
	 * @return JSONObject wrapping all declared fields under "device".
	 */
	protected JSONObject toJSON() {
		JSONObject device = new JSONObject();

		try {
			JSONObject device_attributes = new JSONObject();

			// getDeclaredFields returns this class's private fields too, so every field above is
			// written, each under its own field name.
			Field[] fields = this.getClass().getDeclaredFields();

			for (Field field : fields) {
				field.setAccessible(true);

				Object value = field.get(this);

				// Only tags is an ArrayList; it becomes a JSON array of strings. Every other
				// value, including the Date fields, goes to put as it is.
				if (value instanceof ArrayList<?>) {
					JSONArray tagList = new JSONArray();

					for (Object tag : (ArrayList<?>) value) {
						tagList.put(tag.toString());
					}

					value = tagList;
				}

				// With org.json, putting a null value removes the key, so unset fields such as a
				// null token are left out of the payload.
				device_attributes.put(field.getName(), value);
			}

			device.put("device", device_attributes);
		} catch (JSONException | IllegalArgumentException | IllegalAccessException e) {

		}

		// Any reflection or JSON failure is swallowed, so the result may be an empty object with
		// no "device" key.
		return device;
	}

	/**
	 * Cleans up the {@link ArrayList} of tags by making use of a
	 * {@link LinkedHashSet} to automatically reject duplicates, then replacing
	 * the contents of the tags list with this unique data set.
	 */
	protected void cleanDuplicateTags() {
		if (this.tags != null) {
			// LinkedHashSet keeps first-occurrence order, so ["a","b","a"] becomes ["a","b"]. The
			// same list object is cleared and refilled, so any reference to it returned by getTags
			// sees the cleaned tags.
			LinkedHashSet<String> lhs = new LinkedHashSet<String>();
			lhs.addAll(this.tags);
			this.tags.clear();
			this.tags.addAll(lhs);
		}
	}

	protected void setToken(String registrationId) {
		this.token = registrationId;
	}

	protected String getId() {
		return this.id;
	}

	protected boolean hasId() {
		// Both construction paths set id to "" rather than null when it is absent, and an empty id
		// counts as no ID.
		return !this.id.equalsIgnoreCase("");
	}

	protected void clearId() {
		SharedPreferences appSharedPrefs = Carnival.getInstance().getContext()
				.getSharedPreferences("CorePushPrefs", 0);
		SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();

		prefsEditor.remove("DeviceID");
		// commit writes synchronously, so the removal is persisted by the time this returns.
		prefsEditor.commit();
	}

	protected int getBadgeCount() {
		return Integer.parseInt(badge);
	}

	protected void setBadgeCount(int count) {
		this.badge = String.valueOf(count);
	}

	protected ArrayList<String> getTags() {
		return this.tags;
	}

	/**
	 * Allows the {@link ArrayList} of tags to be populated or to be replaced
	 * from scratch on the local Device object.
	 * 
	 * @param tagList
	 *            ArrayList of Strings to be set as tags.
	 * @return boolean value indicating success or failure of the operation.
	 */
	protected boolean setTags(ArrayList<String> tagList) {
		boolean success;

		if (tagList != null) {
			// The caller's list is stored by reference, so later changes the caller makes to it
			// also change this device's tags. A null list is rejected and the current tags are
			// kept.
			this.tags = tagList;

			success = true;
		} else {
			success = false;
		}

		return success;
	}

	protected void updateLocalId() {
		Context context = Carnival.getInstance().getContext();
		SharedPreferences appSharedPrefs = context.getSharedPreferences("CorePushPrefs", 0);
		SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();

		// The ID is committed before the broadcast, so it is already stored when receivers react
		// to the action.
		prefsEditor.putString("DeviceID", this.id);
		prefsEditor.commit();

		Intent broadcastIntent = new Intent();
		// This is the action that CarnivalMessages, CarnivalStreamActivity and EventTracker wait
		// for before doing work that needs a device ID.
		broadcastIntent.setAction("com.carnivallabs.corepush.HAS_RECEIVED_DEVICE_ID_ACTION");
		context.sendBroadcast(broadcastIntent);
	}
}
