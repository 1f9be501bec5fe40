/*
 * Holds only string constants naming broadcast actions. Receivers build an IntentFilter on one of
 * them, and senders put the same value in the Intent.
 */
package com.sydetec.android.sdk.receiver;

/**
 * Broadcast actions shared by the SDK and the app. LOG_IN and LOG_OUT carry the same values as
 * SydetecApp's INTENT_KEY_ACTION_LOG_IN and INTENT_KEY_ACTION_LOG_OUT, so receivers registered on
 * either constant get the same broadcast.
 */
public class ReceiverUtils {
    public static final String INTENT_KEY_ACTION_FOREGROUND = "com.sydetec.android.sdk.ACTION_FOREGROUND";
    /**
     * FacebookLoginReceiver also listens on this action.
     */
    public static final String INTENT_KEY_ACTION_LOG_IN = "com.sydetec.app.ACTION_LOGIN";
    public static final String INTENT_KEY_ACTION_LOG_OUT = "com.sydetec.app.ACTION_LOGOUT";
    public static final String INTENT_KEY_ACTION_NEW_FRIENDS = "com.sydetec.android.sdk.ACTION_NEW_FRIENDS";
}
