/*
 * Stand-in for Google Play services' GoogleCloudMessaging (GCM client), answering for the device's
 * Play services app. register hands out the token set with setStandInToken, or by default a stable
 * token made from the package name and the first sender id; after setStandInRegisterFailure it
 * throws IOException with that message instead. getMessageType reads the "message_type" extra of a
 * received message intent, "gcm" when absent. deliverStandInMessage hands a downstream message to
 * the app as Play services does: the RECEIVE broadcast to the app's GCM receivers.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static GoogleCloudMessaging instance;

    private static volatile String heldToken;
    private static volatile String registerFailure;

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            Context appContext = context.getApplicationContext();
            instance = new GoogleCloudMessaging(appContext != null ? appContext : context);
        }
        return instance;
    }

    /** Sets the token register hands out; null goes back to the default token. */
    public static void setStandInToken(String token) {
        heldToken = token;
    }

    /** Makes register throw IOException with this message; null makes it succeed again. */
    public static void setStandInRegisterFailure(String message) {
        registerFailure = message;
    }

    /**
     * Delivers a message's data to the app, as Play services does: an ordered RECEIVE broadcast for
     * the app's package and category, with the data as extras and "from" = the sender id.
     */
    public static void deliverStandInMessage(Context context, String senderId, Bundle data) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intent.setPackage(context.getPackageName());
        intent.addCategory(context.getPackageName());
        intent.putExtras(data);
        intent.putExtra("from", senderId);
        context.sendOrderedBroadcast(intent, context.getPackageName() + ".permission.C2D_MESSAGE");
    }

    /**
     * Returns at once, on any thread and with no network, a held token or one built from the
     * package name and the first sender id; the library's blocking call gets the token from the
     * GCM server for all the sender ids and throws IOException when run on the main thread.
     */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0 || senderIds[0] == null) {
            throw new IllegalArgumentException("No sender id given");
        }
        String failure = registerFailure;
        if (failure != null) {
            throw new IOException(failure);
        }
        String token = heldToken;
        if (token != null) {
            return token;
        }
        return "standin-gcm-" + context.getPackageName() + "-" + senderIds[0];
    }

    public String getMessageType(Intent intent) {
        String messageType = intent.getStringExtra("message_type");
        return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
    }
}
