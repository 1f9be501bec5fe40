package com.sydetec.android.sdk.client.base;

/**
 * Provides dummy implementations of the callback's method, to make the usage of callback simpler if
 * not all the methods are needed
 * 
 * @param <T> the generic type
 */
public class AbstractClientCallback<T>
        implements ClientCallback<T> {

    /**
     * Both methods do nothing, so a subclass only overrides the outcome it cares about.
     */
    @Override
    public void onSuccess(final T element) {
    }

    @Override
    public void onError(final ClientError error) {
    }
}
