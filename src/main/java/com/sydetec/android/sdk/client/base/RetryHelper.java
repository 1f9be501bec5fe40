package com.sydetec.android.sdk.client.base;

/**
 * This makes it easier to retry a call multiple times. It can be used to retry a call multiple
 * times when a server error is encountered.
 * 
 * To use it, extend this class and implement triggerCall, which must call the given callback
 * object.
 * 
 * Afterwards, make a RetryHelper object, with a final callback for what will happen with the
 * results. A different callback will be used so that a retry is only triggered once on a failure.
 * Finally, call start() on the RetryHelper object. This will force the call to be made at least
 * once and it will retry with the given amount of retries (plus 1 call that happens right away) if
 * there are failures
 * 
 * Multiple different threads will be spawn when the call fails, unless single thread mode is set.
 * 
 * 
 * @param <T> The response type of the called server function
 */
public abstract class RetryHelper<T> {

    /**
     * The default max number of retry if an error occurs on a network call, with a waiting time
     * between each retry.
     */
    public static final int DEFAULT_MAX_CHECK_RETRY_COUNT = 5;

    /**
     * The recommended default amount of time to wait between each check
     */
    public static final int DEFAULT_RETRY_WAIT_IN_MILLIS = 3000;

    /**
     * Specifies if the RetryHelper call has started
     */
    private boolean hasStarted;

    /**
     * The maximum number of retries that will be done
     */
    private int maxRetryCount;

    /**
     * The amount of time that will be waited in between retries (multiplied by the retry number so
     * for the first retry, this much time is waited and for the second, the retry waited, is
     * doubled
     */
    private int retryWait;

    /**
     * Specifies if necesary (on failure) retries run on the same thread or not
     */
    private boolean singleThread;

    /**
     * The final callback that will only be called once, either on success or failure
     */
    private ClientCallback<T> callback;

    /**
     * Instantiates a new retry helper.
     * 
     * @param callback the callback to trigger
     */
    public RetryHelper(final ClientCallback<T> callback) {
        // Defaults: one call, then up to 5 retries waiting 3000, 6000, 9000, 12000 and 15000 ms.
        this(DEFAULT_MAX_CHECK_RETRY_COUNT, DEFAULT_RETRY_WAIT_IN_MILLIS, callback);
    }

    /**
     * Instantiates a new retry helper.
     * 
     * @param maxRetryCount The amount of retry that will be given to the call
     * @param retryWait The amount of time that will be spent (linearly with the retry number,
     *            starting at 1) before the call is made again
     * @param callback the callback to trigger
     */
    public RetryHelper(final int maxRetryCount, final int retryWait, final ClientCallback<T> callback) {
        super();
        this.callback = callback;
        // Negative values are clamped to zero; a retry count of zero means a single call with no
        // retry.
        this.maxRetryCount = Math.max(maxRetryCount, 0);
        this.retryWait = Math.max(retryWait, 0);
    }

    /**
     * Starts the retry helper process.
     * 
     * @return true, if the helper was started properly, false if it already was.
     */
    public final boolean start() {
        // The check and the set happen under one lock, so a second start() while running returns
        // false without calling.
        synchronized (this) {
            if (this.hasStarted) {
                return false;
            } else {
                this.hasStarted = true;
            }
        }
        // The first try runs on the caller's thread and does not wait.
        runTry(0);
        return true;
    }

    /**
     * This will allow the RetryHelper to make it's calls using a single thread
     * 
     * @param useSingleThread if the RetryHelper should trigger the calls on the same thread
     * @return this RetryHelper Object
     */
    final RetryHelper<T> setSingleThread(final boolean useSingleThread) {
        this.singleThread = useSingleThread;
        return this;
    }

    /**
     * Runs a try at triggering the call and in the final callback, it triggers either a call to the
     * next try (if there was an error and more retries are necessary) or triggers the callback (on
     * success or no retries left)
     * 
     * @param retryAttempt The retry number
     */
    private void runTry(final int retryAttempt) {
        // Once the retries are exhausted, the error is reported
        if (retryAttempt > this.maxRetryCount) {
            // Clearing the flag lets start() be called again after the final failure.
            synchronized (this) {
                this.hasStarted = false;
            }
            if (this.callback != null) {
                // The final failure is reported with a null error; the last call's error is not
                // passed on.
                this.callback.onError(null);
            }
        } else {
            // On every retry, the waiting time goes up
            if ((retryAttempt > 0) && (this.retryWait > 0)) {
                try {
                    // The wait grows linearly with the attempt: with 3000 ms, attempt 1 sleeps
                    // 3000 and attempt 5 sleeps 15000. An interrupt cuts the wait short and the
                    // call still proceeds.
                    Thread.sleep(this.retryWait * retryAttempt);
                } catch (final InterruptedException e) {
                }
            }

            // The call is triggered with a callback that either reports success or retries
            triggerCall(new ClientCallback<T>() {

                @Override
                public void onSuccess(final T element) {
                    synchronized (this) {
                        // Clearing the flag lets the helper be started again after a success.
                        RetryHelper.this.hasStarted = false;
                    }
                    // The callback will only be triggered if it was a success
                    if (RetryHelper.this.callback != null) {
                        RetryHelper.this.callback.onSuccess(element);
                    }
                }

                /**
                 * If the call fails, then the next try is run either on a new thread or on the
                 * same thread
                 */
                @Override
                public void onError(final ClientError error) {
                    // In single-thread mode the next try, including its sleep, runs on the thread
                    // that delivered the error.
                    if (RetryHelper.this.singleThread) {
                        runTry(retryAttempt + 1);
                    } else {
                        // Otherwise each retry gets its own thread, so the sleep does not block
                        // the thread that reported the error.
                        new Thread() {

                            @Override
                            public void run() {
                                runTry(retryAttempt + 1);
                            }
                        }.start();
                    }
                }
            });
        }
    }

    /**
     * This method MUST call the given callback upon failure (onError) execute the call and then
     * return the data (onSuccess)
     * 
     * @param callback the callback to trigger on success or failure
     */
    protected abstract void triggerCall(final ClientCallback<T> callback);

}
