/*
 * Fetches one object of type T from a local source, a remote source or both, through two abstract
 * fetch methods that subclasses supply. fetchObjectWithMode reads a bit mask to pick the sources
 * and wraps the caller's callback. Each result then goes through updateCallbacks, which keeps the
 * last non-null object and notifies the per-call callback and the stored global one. A syncing
 * flag is set before a remote fetch and cleared in its callbacks, and it keeps a second remote
 * fetch from starting meanwhile. Periodic updates chain Timer tasks that fetch remotely once
 * fetchObjectWithMode has been called.
 */
package com.sydetec.android.sdk.controller.base;

import com.sydetec.android.sdk.SydetecUtils;
import com.sydetec.android.sdk.client.base.ClientError;

import java.util.Timer;
import java.util.TimerTask;

public abstract class ObjectController<T> {
    /**
     * Thirty seconds in milliseconds, the default delay between periodic updates.
     */
    private static final long DEFAULT_UPDATE_TIME_INTERVAL = 30 * 1000;

    /**
     * Bit flags tested by isMode, so FETCH_MODE_BOTH (3) matches both LOCAL (1) and REMOTE (2).
     */
    public static int FETCH_MODE_LOCAL = 1; // 0b00000001
    public static int FETCH_MODE_REMOTE = 2; // 0b00000010
    public static int FETCH_MODE_BOTH = FETCH_MODE_LOCAL | FETCH_MODE_REMOTE; // 0b00000011

    private T content;
    private boolean isSync;

    private long periodicUpdatesTimeInterval = DEFAULT_UPDATE_TIME_INTERVAL;
    private Timer timer;

    private ObjectControllerCallback<T> globalCallback = null;
    private boolean updatesPeriodically = false;
    /**
     * Stays false until the first fetchObjectWithMode call, so timer runs before that only
     * reschedule and never fetch.
     */
    private boolean hasAlreadyLaunched = false;

    // CALLED TO FETCH IF IT CAN / SHOULD FETCH LOCALLY

    public boolean canFetchObjectLocally() {
        return true;
    }

    // CALLED TO FETCH IF IT CAN / SHOULD FETCH REMOTELY

    public boolean canFetchObjectRemotely() {
        return SydetecUtils.isOnline();
    }

    public void fetchObjectWithMode(int fetchMode) {
        fetchObjectWithMode(fetchMode, globalCallback);
    }

    public void fetchObjectWithMode(int fetchMode, final ObjectControllerCallback<T> callback) {
        // The latest callback passed in becomes the global one, which the one-argument overload
        // and timer updates reuse.
        if (globalCallback != callback)
            globalCallback = callback;

        hasAlreadyLaunched = true;

        boolean hasCalled = false;

        if (isMode(fetchMode, FETCH_MODE_LOCAL) && canFetchObjectLocally()) {
            hasCalled = true;
            fetchObjectLocally(new ObjectControllerCallback<T>() {
                @Override
                public void onSuccess(T object, int fetchMode) {
                    updateCallbacks(object, fetchMode, callback);
                }

                @Override
                public void onError(ClientError error, int fetchMode) {
                    if (callback != null)
                        callback.onError(error, fetchMode);
                }
            });
        }

        // A remote fetch is skipped while an earlier one is pending, and the flag is reset only
        // from that fetch's success or error callback.
        if ((isMode(fetchMode, FETCH_MODE_REMOTE) && canFetchObjectRemotely()) && !isSyncing()) {
            setIsSyncing(true);

            hasCalled = true;
            fetchObjectRemotely(new ObjectControllerCallback<T>() {
                @Override
                public void onSuccess(T object, int fetchMode) {
                    setIsSyncing(false);

                    updateCallbacks(object, fetchMode, callback);
                }

                @Override
                public void onError(ClientError error, int fetchMode) {
                    setIsSyncing(false);

                    if (callback != null)
                        callback.onError(error, fetchMode);
                }
            });
        }

        // When neither source ran, for example with REMOTE while offline or already syncing, the
        // caller gets a default ClientError.
        if (!hasCalled && callback != null)
            callback.onError(new ClientError(), fetchMode);
    }

    private void updateCallbacks(T object, int fetchMode, ObjectControllerCallback<T> callback) {
        if (object != null) {
            content = object;

            if (callback != null)
                callback.onSuccess(content, fetchMode);

            // The global callback is skipped when it is the same object as the per-call one, so it
            // gets only one onSuccess.
            if (globalCallback != null && globalCallback != callback)
                globalCallback.onSuccess(content, fetchMode);
        }
        else {
            // A null result keeps the previous content and reports an error only to the per-call
            // callback.
            if (callback != null)
                callback.onError(new ClientError(), fetchMode);
        }
    }

    // UTILS

    public T getLastFetchData() {
        return content;
    }

    public void setPeriodicUpdatesTimeInterval(long periodicUpdatesTimeInterval) {
        this.periodicUpdatesTimeInterval = periodicUpdatesTimeInterval;
    }

    public void setUpdatesPeriodically(boolean updatesPeriodically) {
        // The timer is reset only when the state actually changes, so repeated enables don't start
        // extra timers.
        if (updatesPeriodically != this.updatesPeriodically) {
            if (timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }

            this.updatesPeriodically = updatesPeriodically;

            if (this.updatesPeriodically)
                updateDelayed();
        }
    }

    public boolean isUpdatesPeriodically() {
        return updatesPeriodically;
    }

    public long getPeriodicUpdatesTimeInterval() {
        return periodicUpdatesTimeInterval;
    }

    /**
     * Fetches remotely if already launched, then schedules itself again after the interval on a
     * new Timer, so each cycle runs on a Timer thread.
     */
    private void updateDelayed() {
        if (hasAlreadyLaunched)
            fetchObjectWithMode(FETCH_MODE_REMOTE);

        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                updateDelayed();
            }
        }, periodicUpdatesTimeInterval);
    }

    public boolean isSyncing() {
        return isSync;
    }

    private void setIsSyncing(boolean isSyncing) {
        this.isSync = isSyncing;
    }

    public boolean isMode(int bfMode, int testBfMode) {
        // True only when every bit of testBfMode is set: 3 & 2 == 2 gives true, and 1 & 2 == 0
        // gives false.
        return (bfMode & testBfMode) == testBfMode;
    }

    // ABSTRACT METHODS

    protected abstract void fetchObjectLocally(ObjectControllerCallback<T> callback);

    protected abstract void fetchObjectRemotely(ObjectControllerCallback<T> callback);
}
