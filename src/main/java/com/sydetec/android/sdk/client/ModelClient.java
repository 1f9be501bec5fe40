package com.sydetec.android.sdk.client;

import com.sydetec.android.sdk.client.base.ClientCallback;
import com.sydetec.android.sdk.client.base.ClientError;
import com.sydetec.android.sdk.client.base.DoubleParametersClientCallback;
import com.sydetec.android.sdk.client.error.NeedsAuthenticationToken;
import com.sydetec.android.sdk.internal.client.base.NetworkClient;
import com.sydetec.android.sdk.managers.LoginManager;

/**
 * All model client of the SDK inherit from this class to simplify their implementation and have a
 * link with the {@link com.sydetec.android.sdk.internal.client.base.NetworkClient} class who is responsible
 * to launch the network request.
 */
public class ModelClient {

    /**
     * Always non-null, because the constructor rejects null before assigning it.
     */
    protected final NetworkClient networkClient;

    public ModelClient() {
        this(new NetworkClient());
    }

    /**
     * Package-private so code in this package can supply its own NetworkClient. Subclasses pass
     * theirs through here.
     */
    ModelClient(NetworkClient networkClient) {
        if (networkClient == null) {
            // Fails when the client is constructed rather than on its first request.
            throw new NullPointerException("Cannot create a new " + getClass().getSimpleName() +
                    " with a null " + NetworkClient.class.getSimpleName() + ".");
        } else {
            this.networkClient = networkClient;
        }
    }

    /**
     * A null callback drops the error silently.
     */
    protected void callErrorCallback(ClientCallback<?> callback, ClientError error) {
        if (callback != null) {
            callback.onError(error);
        }
    }

    /**
     * Same rule for callbacks that take two result values.
     */
    protected void callErrorCallback(DoubleParametersClientCallback<?, ?> callback, ClientError error) {
        if (callback != null) {
            callback.onError(error);
        }
    }

    /**
     * Check if the user is logged in
     * @param callback In case that the user is not logged in, a NeedsAuthenticationToken error is
     *                 passed to the callback if callback not null.
     * @return True if user is logged in. False otherwise
     */
    protected boolean isLoggedIn(ClientCallback<?> callback) {
        // Returns false without sending anything. Callers stop at that point, as the subclasses
        // here do.
        if(!LoginManager.getSharedInstance().canConnect()) {
            if (callback != null) {
                callback.onError(new NeedsAuthenticationToken());
            }
            return false;
        }
        return true;
    }

}
