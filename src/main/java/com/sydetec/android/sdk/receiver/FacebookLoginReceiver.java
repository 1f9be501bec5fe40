/*
 * Turns the Facebook login broadcast into a callback that receives the Context. Register the
 * receiver with the filter from getIntentFilter, and each broadcast on the log-in action calls the
 * interface.
 */
package com.sydetec.android.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Forwards the Facebook login broadcast to its interface. The action is the app's log-in action,
 * so receivers of ReceiverUtils.INTENT_KEY_ACTION_LOG_IN hear a Facebook login too.
 */
public class FacebookLoginReceiver extends BroadcastReceiver {
    /**
     * This shares ReceiverUtils.INTENT_KEY_ACTION_LOG_IN, so every log-in broadcast reaches this
     * receiver, whether it came from Facebook or not.
     */
    public static final String FACEBOOK_LOGIN_FILTER = ReceiverUtils.INTENT_KEY_ACTION_LOG_IN;

    private FacebookLoginReceiverInterface facebookLoginReceiverInterface;

    public interface FacebookLoginReceiverInterface {
        void onReceive(Context context);
    }

    public FacebookLoginReceiver(FacebookLoginReceiverInterface facebookLoginReceiverInterface) {
        this.facebookLoginReceiverInterface = facebookLoginReceiverInterface;
    }

    public IntentFilter getIntentFilter() {
        return new IntentFilter(FACEBOOK_LOGIN_FILTER);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // If the constructor was given null, broadcasts do nothing.
        if (facebookLoginReceiverInterface != null) {
            facebookLoginReceiverInterface.onReceive(context);
        }
    }
}
