/*
 * Turns the friends broadcast into a callback. Register the receiver with the filter from
 * getIntentFilter, and every broadcast on FRIENDS_FILTER calls the interface, which takes no
 * arguments and sees no intent extras.
 */
package com.sydetec.android.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Forwards FriendsManager's broadcast, sent once the friend lists are updated, to its interface.
 */
public class FriendsReceiver extends BroadcastReceiver {
    public static final String FRIENDS_FILTER = "com.sydetec.android.sdk.FRIENDS";

    private FriendsReceiverInterface friendsReceiverInterface;

    public interface FriendsReceiverInterface {
        void onReceive();
    }

    public FriendsReceiver(FriendsReceiverInterface friendsReceiverInterface) {
        this.friendsReceiverInterface = friendsReceiverInterface;
    }

    public IntentFilter getIntentFilter() {
        return new IntentFilter(FRIENDS_FILTER);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With a null interface the broadcast is ignored.
        if (friendsReceiverInterface != null) {
            friendsReceiverInterface.onReceive();
        }
    }
}
