/*
 * Receives a fetch result or an error, tagged with the fetch mode that produced it.
 */
package com.sydetec.android.sdk.controller.base;

import com.sydetec.android.sdk.client.base.ClientError;

public interface ObjectControllerCallback<T> {
    void onSuccess(T object, int fetchMode);
    void onError(ClientError error, int fetchMode);
}
