/*
 * Handles one registration per start intent on IntentService's single worker thread. It checks the
 * stored Play services flag, gets a registration token from GoogleCloudMessaging, and then passes
 * the token to PushClient. Every failure is only logged, so nothing in this service retries.
 */
package com.sydetec.fanzone.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.sydetec.android.sdk.SydetecUtils;
import com.sydetec.android.sdk.client.PushClient;
import com.sydetec.android.sdk.client.base.ClientCallback;
import com.sydetec.android.sdk.client.base.ClientError;
import com.sydetec.fanzone.tools.utils.SydetecSharedPreferences;

import java.io.IOException;

/**
 * Started by UserLoginReceiver once a user is logged in: gets a GCM registration id for the device
 * and registers it with the Sydetec server, so the server can push to this user.
 */
public class GcmRegistrationService extends IntentService {

    /**
     * The same placeholder sender id the launcher gives to Carnival.
     */
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    public GcmRegistrationService() {
        // IntentService uses this name for its worker thread.
        super("GcmRegistrationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The launcher stores whether Play services are usable on this device.
        if (!SydetecSharedPreferences.isPlayServiceAvailible(this)) {
            Log.w(SydetecUtils.getLogTag(this), "Play services unavailable, no GCM registration");
            return;
        }

        final String token;
        try {
            // Blocks, so it runs here on the service's worker thread.
            token = GoogleCloudMessaging.getInstance(this).register(SENDER_ID);
        } catch (IOException e) {
            // A failed registration stops here, before any call to the server.
            Log.w(SydetecUtils.getLogTag(this), "GCM registration failed: " + e.getMessage());
            return;
        }

        // The callback only logs the result, on success or on error.
        new PushClient().registerToken(token, new ClientCallback<Void>() {
            @Override
            public void onSuccess(Void element) {
                Log.i(SydetecUtils.getLogTag(GcmRegistrationService.this), "GCM token registered");
            }

            @Override
            public void onError(ClientError error) {
                Log.w(SydetecUtils.getLogTag(GcmRegistrationService.this), "Unable to register GCM token: " + error);
            }
        });
    }
}
