/*
 * Turns the user login broadcast into a callback that receives the Context, so the callback can
 * start services or other work. Register the receiver with the filter from getIntentFilter.
 */
package com.sydetec.android.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Forwards the SDK's user login broadcast, sent when a user gets loaded, to its interface.
 */
public class UserLoginReceiver extends BroadcastReceiver {
    /**
     * This value differs from ReceiverUtils.INTENT_KEY_ACTION_LOG_IN, so this receiver hears only
     * this SDK action and not the app's log-in broadcast.
     */
    public static final String USER_LOGIN_FILTER = "com.sydetec.android.sdk.USER_LOGIN";

    private UserLoginReceiverInterface userLoginReceiverInterface;

    public interface UserLoginReceiverInterface {
        void onReceive(Context context);
    }

    public UserLoginReceiver(UserLoginReceiverInterface userLoginReceiverInterface) {
        this.userLoginReceiverInterface = userLoginReceiverInterface;
    }

    public IntentFilter getIntentFilter() {
        return new IntentFilter(USER_LOGIN_FILTER);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts are ignored while the interface is null.
        if (userLoginReceiverInterface != null) {
            userLoginReceiverInterface.onReceive(context);
        }
    }
}
