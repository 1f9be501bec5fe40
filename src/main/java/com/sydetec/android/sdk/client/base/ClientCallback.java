package com.sydetec.android.sdk.client.base;

/**
 * To support asynchronous communication with the network, a callback is needed that will fire when
 * the communication is complete because the network might fail in between.
 * 
 * 
 * 
 * @param <T> the generic type of the response object
 */
public interface ClientCallback<T> {

    /**
     * All clients will call this method once they reach a success state.
     */
    public abstract void onSuccess(T element);

    /**
     * All clients will call this method once they reach an error state.
     */
    public abstract void onError(ClientError error);
}
