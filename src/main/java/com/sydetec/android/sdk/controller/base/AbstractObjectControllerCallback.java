/*
 * Supplies empty bodies for both callback methods, so a subclass overrides only the outcome it
 * needs.
 */
package com.sydetec.android.sdk.controller.base;

import com.sydetec.android.sdk.client.base.ClientError;

public class AbstractObjectControllerCallback<T> implements ObjectControllerCallback<T> {

    @Override
    public void onSuccess(T object, int fetchMode) {
    }

    @Override
    public void onError(ClientError error, int fetchMode) {
    }
}
