/*
 * Turns a broadcast into a callback so a screen can wait for the application definition. Register
 * the receiver with the filter from getIntentFilter, and each matching broadcast calls the
 * interface. The interface can be set through the constructor or later with
 * setApplicationReceiverInterface.
 */
package com.sydetec.android.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Forwards the broadcast Sydetec sends once the application definition request has finished, on
 * success or error, to its interface. With no interface set, a broadcast does nothing.
 */
public class ApplicationReceiver extends BroadcastReceiver {
    public static final String APPLICATION_FILTER = "com.sydetec.android.sdk.APPLICATION";

    private ApplicationReceiverInterface applicationReceiverInterface;

    public interface ApplicationReceiverInterface {
        void onReceive();
    }

    /**
     * The interface stays null until setApplicationReceiverInterface is called, and broadcasts
     * that arrive before then are dropped.
     */
    public ApplicationReceiver() {
    }

    public ApplicationReceiver(ApplicationReceiverInterface applicationReceiverInterface) {
        this.applicationReceiverInterface = applicationReceiverInterface;
    }

    public void setApplicationReceiverInterface(ApplicationReceiverInterface applicationReceiverInterface) {
        this.applicationReceiverInterface = applicationReceiverInterface;
    }

    /**
     * Returns a new filter on APPLICATION_FILTER on every call.
     */
    public IntentFilter getIntentFilter() {
        return new IntentFilter(APPLICATION_FILTER);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (applicationReceiverInterface != null) {
            applicationReceiverInterface.onReceive();
        }
    }
}
