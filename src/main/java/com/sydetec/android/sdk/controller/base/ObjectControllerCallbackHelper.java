/*
 * Adapts a one-argument ClientCallback to an ObjectControllerCallback by attaching a fixed fetch
 * mode to every result.
 */
package com.sydetec.android.sdk.controller.base;

import com.sydetec.android.sdk.client.base.ClientCallback;
import com.sydetec.android.sdk.client.base.ClientError;

public class ObjectControllerCallbackHelper<T> implements ClientCallback<T> {
    private final ObjectControllerCallback<T> callback;
    private final int fetchMode;

    public ObjectControllerCallbackHelper(ObjectControllerCallback<T> callback) {
        // Without an explicit mode, every result is tagged as remote.
        this(ObjectController.FETCH_MODE_REMOTE, callback);
    }

    public ObjectControllerCallbackHelper(int fetchMode, ObjectControllerCallback<T> callback) {
        this.fetchMode = fetchMode;
        this.callback = callback;
    }

    @Override
    public void onSuccess(T object) {
        // With a null target, both success and error are dropped.
        if (callback != null)
            callback.onSuccess(object, fetchMode);
    }

    @Override
    public void onError(ClientError error) {
        if (callback != null)
            callback.onError(error, fetchMode);
    }
}
