package com.sydetec.android.sdk.client;

import android.net.Uri;

import com.sydetec.android.sdk.client.base.ClientCallback;
import com.sydetec.android.sdk.client.base.SingleObjectListCallback;
import com.sydetec.android.sdk.internal.client.base.NetworkClient;
import com.sydetec.android.sdk.model.Application;

/**
 * The <code>ApplicationClient</code> class is the class to communicate with the {@link Application} part of the API.
 */
public class ApplicationClient extends ModelClient {

    // CONSTRUCTOR

    public ApplicationClient() {
        this(new NetworkClient());
    }

    ApplicationClient(NetworkClient networkClient) {
        super(networkClient);
    }

    /**
     * Get the current application.
     *
     * <p>
     * Returns basic information on the application.
     * </p>
     *
     * @param callback the callback when the network call is done
     */
    public void getCurrentApplication(ClientCallback<Application> callback) {
        // With no callback no request is made at all.
        if (callback == null) {
            return;
        }
        final Uri uri = NetworkClient.buildFullUri("/apps/current/");
        // The wrapper lets a list-typed response be delivered to the caller as a single
        // Application.
        networkClient.getPath(uri, "Application", new SingleObjectListCallback<>(callback));
    }
}
