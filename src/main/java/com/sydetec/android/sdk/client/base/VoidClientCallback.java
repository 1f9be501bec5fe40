package com.sydetec.android.sdk.client.base;

/**
 * This converts any ClientCallback into a Void ClientCallback
 * 
 * 
 * @param <T> the generic type
 */
public final class VoidClientCallback<T>
        implements ClientCallback<T> {

    /** The callback. */
    private final ClientCallback<Void> callback;

    /**
     * Instantiates a new void client callback.
     * 
     * @param callback the callback
     */
    public VoidClientCallback(final ClientCallback<Void> callback) {
        this.callback = callback;
    }

    /**
     * Removes the data from the call if successful.
     */
    @Override
    public void onSuccess(final T element) {
        if (this.callback != null) {
            // Only a non-null result counts as success; the data is dropped and null is passed on.
            if (element != null) {
                this.callback.onSuccess(null);
            } else {
                // A null result becomes a bare ClientError.
                this.callback.onError(new ClientError());
            }
        }
    }

    /**
     * Forwards the error, if it occurred.
     */
    @Override
    public void onError(final ClientError error) {
        if (this.callback != null) {
            this.callback.onError(error);
        }
    }
}
