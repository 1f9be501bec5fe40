package com.sydetec.android.sdk.client.base;

/**
 * This callback will triggered when a function returns double parameter.
 * 
 * 
 * @param <T> the generic type for the first parameter
 * @param <V> the generic type of the second parameter
 */
public interface DoubleParametersClientCallback<T, V> {

    /**
     * All clients will call this method once they reach a success state. This method can put more
     * details about the successful attempt to reach the backend. All parameters will always be
     * returned
     * 
     * @param first the first parameter to be returned
     * @param second the second parameter to be returned
     */
    public abstract void onSuccess(final T first, final V second);

    /**
     * All clients will call this method once they reach an error state.
     */
    public abstract void onError(ClientError error);
}
