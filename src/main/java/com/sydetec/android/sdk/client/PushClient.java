package com.sydetec.android.sdk.client;

import android.net.Uri;

import com.sydetec.android.sdk.client.base.ClientCallback;
import com.sydetec.android.sdk.client.base.VoidClientCallback;
import com.sydetec.android.sdk.internal.client.base.NetworkClient;

/**
 * Only the default constructor exists, so each instance creates its own NetworkClient.
 */
public class PushClient extends ModelClient {

    /**
     * Use this method when you want to register your device token with Sydetec service.
     * @param token GCM device token
     * @param callback The callback that will receive a status code after this method call.
     */
    public void registerToken(String token, ClientCallback<Void> callback) {
        // When the user is not logged in, the callback gets NeedsAuthenticationToken and no
        // request is sent.
        if (isLoggedIn(callback)) {
            networkClient.putPath(uri(token), new VoidClientCallback(callback));
        }
    }

    /**
     * Use this method when the token does not need to be active anymore. Typicaly when the user
     * logout.
     * @param token GCM device token
     * @param callback The callback that will receive a status code after this method call.
     */
    public void unRegisterToken(String token, ClientCallback<Void> callback) {
        // Same guard as registration: nothing is sent while the user is logged out.
        if (isLoggedIn(callback)) {
            networkClient.deletePath(uri(token), new VoidClientCallback<>(callback));
        }
    }

    // region private

    public static final String GCM = "GCM";

    private Uri uri(String token) {
        // The token goes into the path as given, so "abc" gives "/token/GCM/abc/".
        return NetworkClient.buildFullUri(String.format("/token/%s/%s/", GCM, token));
    }

    // endregion
}
