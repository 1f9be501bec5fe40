package com.sydetec.android.sdk.client.base;

import android.util.Log;

import java.util.List;

/**
 * In some case, we might expect the use of a call that returns a list of object but we might only
 * care about one. In that case we can use this callback class instead of a normal callback to
 * support list. If the returned list is bigger than 1, it will only look at the first element. If
 * the callback is an empty list, it will call onError
 * 
 * 
 * @param <T> response object
 */
public class SingleObjectListCallback<T>
        implements ClientCallback<List<T>> {

    /**
     * Log tag for the warning about ignored extra elements.
     */
    private static final String TAG = SingleObjectListCallback.class.getSimpleName();

    /**
     * The callback.
     */
    private ClientCallback<T> callback;

    /**
     * Instantiates a new single object list callback. Called on success or failure
     * 
     * @param callback the callback to trigger
     */
    public SingleObjectListCallback(final ClientCallback<T> callback) {
        super();
        this.callback = callback;
    }

    /**
     * The given list will be looked at. Only the first element will be considered
     */
    @Override
    public void onSuccess(final List<T> element) {
        if (this.callback != null) {
            T object = null;
            // A null or empty list leaves the object null, which is then reported as an error.
            if (element == null || element.size() <= 0) {
                object = null;
            } else {
                object = element.get(0);
                // Extra elements are only logged and never reach the callback.
                if (element.size() > 1) {
                    Log.w(TAG, "Ignoring extra results from array with size: " + element.size());
                }
            }
            // A null first element is treated like an empty list; the failure is reported with a
            // null error.
            if (object != null) {
                this.callback.onSuccess(object);
            } else {
                this.callback.onError(null);
            }
        }
    }

    /**
     * An error if the call was an error
     */
    @Override
    public void onError(final ClientError error) {
        if (this.callback != null) {
            this.callback.onError(error);
        }
    }
}
