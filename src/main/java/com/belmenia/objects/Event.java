/*
 * Holds one event (a code string, a creation time, an optional numeric value and optional message
 * and notification ids) and serializes it to a JSONObject. A static session hash is shared by
 * every Event in the process. Constructing an event with the session-start code replaces that hash
 * with a fresh random UUID. Each toJSON call stamps the current hash, so an event carries the
 * session opened most recently before it is serialized.
 */
package com.belmenia.objects;

import android.util.Log;

import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class Event {
    public static final String EVENT_MESSAGE_IMPRESSION = "2000";
    public static final String EVENT_MESSAGE_TAP = "2001";
    public static final String EVENT_SESSION_END = "1000";
    public static final String EVENT_SESSION_START = "1100";
    private static final String JSON_CODE = "code";
    private static final String JSON_DATE = "date";
    private static final String JSON_MESSAGE_ID = "message_id";
    private static final String JSON_NOTIFICATION_ID = "notification_id";
    private static final String JSON_SESSION_HASH = "session_hash";
    private static final String JSON_VALUE = "value";
    /**
     * Static and shared by all instances; it stays null until the first session-start event is
     * constructed.
     */
    private static String sessionHash;
    private String code;
    private Date date;
    private String messageId;
    private String notificationId;
    private Long value;

    public Event(String code) {
        this(code, null);
    }

    public Event(String code, Long value) {
        this.code = code;
        this.date = new Date(System.currentTimeMillis());
        if (value != null) {
            this.value = value;
        }
        // A session start event begins a new session hash shared by later events.
        if (EVENT_SESSION_START.equals(this.code)) {
            sessionHash = UUID.randomUUID().toString();
        }
    }

    public JSONObject toJSON() {
        JSONObject event = new JSONObject();
        try {
            event.put(JSON_CODE, this.code);
            // Converts milliseconds to whole seconds by integer division, so 5,999 ms becomes 5.
            event.put(JSON_DATE, this.date.getTime() / 1000);
            // The hash is read at serialization time, so an event built before a later session
            // start reports the newer hash. While the hash is null, put removes the key instead of
            // writing it.
            event.put(JSON_SESSION_HASH, sessionHash);
            if (this.value != null) {
                event.put(JSON_VALUE, this.value);
            }
            if (this.messageId != null) {
                event.put(JSON_MESSAGE_ID, this.messageId);
            }
            if (this.notificationId != null) {
                event.put(JSON_NOTIFICATION_ID, this.notificationId);
            }
        } catch (JSONException e) {
            // If serialization fails, the partly filled object is still returned, so callers never
            // receive null.
            Log.e(getClass().getSimpleName(), "Error converting to JSON: " + e.getLocalizedMessage());
        }
        return event;
    }

    @Override
    public String toString() {
        JSONObject json = toJSON();
        return json != null ? super.toString() + json.toString() : super.toString();
    }

    public String getCode() {
        return this.code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Date getDate() {
        return this.date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Long getValue() {
        return this.value;
    }

    public void setValue(Long value) {
        this.value = value;
    }

    public String getMessageId() {
        return this.messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getNotificationId() {
        return this.notificationId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public static String getSessionHash() {
        return sessionHash;
    }
}
