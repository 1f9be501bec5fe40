/*
 * Forwards runOnUIThread to SydetecUtils so code in this package can send work to the main thread.
 */
package com.sydetec.android.utils;

import com.sydetec.android.sdk.SydetecUtils;

public class ThreadUtils {
    /**
     * Same as SydetecUtils.runOnUIThread: runs at once on the main thread, posted from any other.
     */
    public static void runOnUIThread(Runnable runnable) {
        SydetecUtils.runOnUIThread(runnable);
    }
}
