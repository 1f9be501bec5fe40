/*
 * Represents one inbox message parsed from server JSON, with a read flag kept on the device rather
 * than on the server. Read state lives in Carnival's shared preferences as one comma-joined string
 * of message IDs: the JSON constructor checks its ID against that string, and setAsRead adds or
 * removes the ID and writes the string back. toJSON writes the keys the constructor reads, so a
 * message can be stored as text and rebuilt through the String constructor, with the read flag
 * derived again from preferences.
 */
package com.belmenia;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CarnivalMessage implements Comparable<CarnivalMessage> {
	private static final String PREFS_READ_MESSAGES = "com.carnivalmobile.Messages.read";
	private static final String PREFS_DELIMITER = ",";
	private static final String TAG = CarnivalMessage.class.getSimpleName();

	/**
	 * These defaults survive only in the no-argument constructor.
	 */
	private String title = "Title";
	private String messageID = null;
	private String text = "Message body.";
	private String appId = null;
	private String type = "text";
	private String contentURL = null;
	private String imageURL = "http://www.gravatar.com/avatar/00000000000000000000000000000000.png";
	private ArrayList<String> notifications = new ArrayList<String>();
	private Date createdAt = new Date();
	private boolean read = false;

	public CarnivalMessage() {}

	public CarnivalMessage(JSONObject message) {
		// optString yields an empty string for a missing key, so absent fields other than the url
		// become empty rather than keeping the defaults above.
		this.title = message.optString("title");
		this.messageID = message.optString("id");
		this.text = message.optString("text");
		this.appId = message.optString("app_id");
		this.type = message.optString("type");
		this.contentURL = message.optString("url", null);
		this.imageURL = message.optString("card_image_url");

		//setup for date parse
		String createdString = message.optString("created_at");
		// kk is the 1 to 24 hour field and ZZZZZ the zone offset; a string that does not match,
		// including a missing created_at, falls back to the current time.
		String[] formats = {"yyyy-MM-dd'T'kk:mm:ssZZZZZ"};
		try {
			this.createdAt = DateUtils.parseDate(createdString, formats);
		} catch (DateParseException e) {
			Log.e(TAG, "Parsing created date: (" + createdString + ") " + e.getLocalizedMessage());
			this.createdAt = new Date();
		}

		// Only each entry's id is kept; an entry without an id adds an empty string.
		JSONArray notifications = message.optJSONArray("notifications");
		if (notifications != null) {
			for (int i = 0; i < notifications.length(); i++){
				JSONObject message_notification = notifications.optJSONObject(i);
				String nid = message_notification.optString("id");
				this.notifications.add(nid);
			}
		}

		String read = Carnival.getInstance().getContext()
				.getSharedPreferences(Carnival.PREFS_KEY, Activity.MODE_PRIVATE)
				.getString(PREFS_READ_MESSAGES, "");

		// Example: a stored value of a1,b2 gives the set {a1, b2}, so a message with ID b2 starts
		// out read.
		HashSet<String> readMessageSet = buildHashSet(read.split(PREFS_DELIMITER));
		if (readMessageSet.contains(this.getMessageID())){
			this.read = true;
		}
	}

	public CarnivalMessage(String item) throws JSONException{
		this(new JSONObject(item));
	}

	public JSONObject toJSON(){
		JSONObject json = new JSONObject();
		try{
			JSONArray notifications = new JSONArray();

			json.put("title", title);
			json.put("id", messageID);
			json.put("text", text);
			json.put("app_id", appId);
			json.put("type", type);
			// With the JSON library in use, putting a null value drops the key, so a null
			// contentURL or messageID is left out rather than written as JSON null.
			json.put("url", contentURL);
			json.put("card_image_url", imageURL);
			if (createdAt != null) {
				json.put("created_at", DateUtils.formatDate(createdAt, "yyyy-MM-dd'T'kk:mm:ssZZZZZ"));
			}

			for (String notificationId : this.notifications){
				JSONObject o = new JSONObject();
				o.put("id",notificationId);
				notifications.put(o);
			}
			json.put("notifications", notifications);

		}catch (JSONException e){
			Log.e(CarnivalMessage.class.getSimpleName(), "Error building json: " + e.getLocalizedMessage());
		}
		return json;
	}

	public void setAsRead(boolean read){
		// Preferences are written only when the flag changes and the message has an ID; otherwise
		// nothing happens, not even a change to the in-memory flag.
		if (this.read != read) {
			if (this.getMessageID() != null) {
				final SharedPreferences appSharedPrefs = Carnival.getInstance().getContext()
						.getSharedPreferences(Carnival.PREFS_KEY, Activity.MODE_PRIVATE);
				String currentString = appSharedPrefs.getString(PREFS_READ_MESSAGES, null);
				if (read) {
					//adding
					if (currentString == null) {
						currentString = this.getMessageID();
					} else {
						HashSet<String> ids = buildHashSet(currentString.split(PREFS_DELIMITER));
						ids.add(this.getMessageID());
						// Rebuilding through a set drops duplicate IDs, but the stored order
						// follows HashSet iteration, not the order in which messages were marked.
						currentString = buildStorageString(ids);
					}
				} else {
					//removing
					if (currentString != null) {
						HashSet<String> ids = buildHashSet(currentString.split(PREFS_DELIMITER));
						ids.remove(this.getMessageID());
						currentString = buildStorageString(ids);
					}
				}//end else
				this.read = read;
				appSharedPrefs.edit().putString(PREFS_READ_MESSAGES, currentString).commit();
			}
		}//end if value change
	}

	private HashSet<String> buildHashSet(String[] ids){
		HashSet<String> idSet = new HashSet<String>();
		for (int i=0; i < ids.length; i++) {
			String messageid = ids[i];
			idSet.add(messageid);
		}
		return idSet;
	}

	private String buildStorageString(HashSet<String> idSet){
		// The delimiter goes only between IDs, so {a1, b2} becomes a1,b2 or b2,a1 and an empty set
		// becomes an empty string.
		StringBuilder builder = new StringBuilder();
		for (String id : idSet){
			if (builder.length() != 0){
				builder.append(CarnivalMessage.PREFS_DELIMITER);
			}
			builder.append(id);
		}
		String readMessagesString = builder.toString();
		return readMessagesString;
	}

	public String getTitle() {
		return title;
	}

	public String getMessageID() {
		return messageID;
	}

	public String getContentURL() {
		if (contentURL != null &&
				!contentURL.startsWith("http://") &&
				!contentURL.startsWith("https://")){
			contentURL = "http://" + contentURL;
		}
		return contentURL;
	}

	public String getImageURL() {
		// A null image URL is returned as an empty string.
		return (imageURL == null ? "" : imageURL);
	}

	public boolean isRead() {
		return read;
	}

	public String getText() {
		return text;
	}

	public Date getCreatedAt(){
		return createdAt;
	}

	public String getAppId() {
		return appId;
	}

	public String getType(){
		return type;
	}

	public ArrayList<String> getNotifications(){
		// This is the live list, so changes made through it change the message itself.
		return notifications;
	}

	@Override
	public int compareTo(CarnivalMessage another) {
		// Sorting is ascending by creation date, oldest first; a null date on either side makes
		// the pair compare as equal.
		if (this.getCreatedAt() != null && another.getCreatedAt() != null){
			return  this.getCreatedAt().compareTo(another.getCreatedAt());
		}else{
			return 0;
		}
	}
}
