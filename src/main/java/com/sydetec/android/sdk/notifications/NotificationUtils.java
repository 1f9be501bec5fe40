/*
 * Turns the Sydetec part of a push message into text to display. getSydetecGCM parses the JSON
 * held in the extras, and getSydetecMessage looks up the named string resource and fills in its
 * arguments.
 */
package com.sydetec.android.sdk.notifications;

import android.content.res.Resources;
import android.os.Bundle;

import com.sydetec.android.sdk.SydetecUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads Sydetec push messages. The GCM extra "sydetec" holds a JSON object: "e" is the event id,
 * "loc-key" the name of the string resource to show and "loc-args" the optional format arguments
 * of that string.
 */
public class NotificationUtils {
    private static final String SYDETEC_KEY = "sydetec";
    private static final String MESSAGE_KEY = "loc-key";
    private static final String MESSAGE_ARGS_KEY = "loc-args";

    /**
     * Null when the push holds no Sydetec payload, or one that is not a JSON object.
     */
    public static JSONObject getSydetecGCM(Bundle extras) {
        String sydetec = extras.getString(SYDETEC_KEY);
        if (sydetec == null) {
            return null;
        }
        try {
            return new JSONObject(sydetec);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Null when the payload names no string resource, or one that cannot be found.
     */
    public static String getSydetecMessage(Resources res, JSONObject sydetecMessage) {
        String key = sydetecMessage.optString(MESSAGE_KEY, null);
        if (key == null) {
            return null;
        }
        String message = SydetecUtils.getFinalStringFromResource(res, key);
        // An empty result is treated the same as a missing resource.
        if (message.length() == 0) {
            return null;
        }

        JSONArray args = sydetecMessage.optJSONArray(MESSAGE_ARGS_KEY);
        if (args != null && args.length() > 0) {
            Object[] formatArgs = new Object[args.length()];
            for (int i = 0; i < args.length(); i++) {
                formatArgs[i] = args.optString(i);
            }
            // optString reads each argument as a string, so numbers arrive as text. For example, a
            // resource "%1$s scored %2$s points" with loc-args ["A", 3] gives "A scored 3 points".
            // A missing or empty loc-args leaves the resource text untouched, % signs included.
            message = String.format(message, formatArgs);
        }
        return message;
    }
}
