/*
 * Warms the picture cache with every badge pin artwork of an event, one image at a time in list
 * order. start fills a queue of URLs. processNextImage takes the head of the queue. processImage
 * posts the load to the UI thread, and processImageImpl issues it. A finished load moves on to the
 * next URL. An error or a cancellation retries the same URL with a higher count, up to a limit,
 * and then skips it.
 */
package com.sydetec.android.modules.event.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.sydetec.android.sdk.SydetecUtils;
import com.sydetec.android.sdk.managers.PictureManager;
import com.sydetec.android.sdk.managers.PictureManagerListener;
import com.sydetec.android.sdk.model.BadgeTemplate;
import com.sydetec.android.sdk.model.Event;

import java.util.LinkedList;
import java.util.List;

/**
 * Helps to pre-load images needed by Sydetec Templates. Only badge images
 * are pre-loaded.
 */
public class PrefetchHelper {
    private static final String TAG = PrefetchHelper.class.getSimpleName();
    /**
     * Caps the attempts per image: retries 0 through 4 each issue a load, and at 5 the URL is
     * skipped.
     */
    private static final int MAX_RETRY_COUNT = 5;
    private Event event;
    private PictureManager manager;
    /**
     * The head is removed before it is loaded, so retries are carried by the retry count rather
     * than by putting the URL back in the queue.
     */
    private List<String> remainingImages;

    private PrefetchHelper(Context ctx, Event event) {
        this.event = event;
        this.manager = PictureManager.getDefault();
    }

    /**
     * Initiates prefetching process.
     * @param ctx Calling context
     * @param event Existing, non-null event
     * @return true if prefetching was started, false otherwise
     */
    public static boolean prefetch(Context ctx, Event event) {
        boolean started = false;
        // Returns false when the event or context is null or there is no application context. The
        // helper is not stored anywhere; only the pending listener chain refers to it.
        if (event != null && ctx != null) {
            Context appCtx = ctx.getApplicationContext();
            if (appCtx != null) {
                started = new PrefetchHelper(ctx, event).start();
            }
        }
        return started;
    }

    private boolean start() {
        boolean started;
        if (event != null && manager != null) {
            remainingImages = new LinkedList<String>();
            // One URL per badge template, in list order, with duplicates kept.
            for (BadgeTemplate t : event.getBadgeTemplateList()) {
                remainingImages.add(t.getPinArtwork());
            }

            Log.d(TAG, "Starting prefetch, " + remainingImages.size() + " images to load");
            // Only the first image is requested here; each later one is started from a callback,
            // so loads never overlap. Returns true even for an empty list, in which case only the
            // finish message is logged.
            processNextImage();
            started = true;
        } else {
            started = false;
        }
        return started;
    }

    private void processNextImage() {
        if (remainingImages != null && remainingImages.size() != 0) {
            final String url = remainingImages.remove(0);
            processImage(url, 0);
        } else {
            Log.d(TAG, "Prefetch has finished");
        }
    }

    private void processImage(final String url, final int retry) {
        // Every load, retries included, is posted to the UI thread, so the chain resumes there
        // whatever thread the callbacks arrive on.
        SydetecUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                processImageImpl(url, retry);
            }
        });
    }

    private void processImageImpl(final String url, final int retry) {
        // For example, after failed attempts 0 through 4 this call arrives with retry 5, drops the
        // URL and moves to the next one.
        if (retry >= MAX_RETRY_COUNT) {
            // Too many retries, let's skip it
            processNextImage();
            return;
        }

        manager.loadImage(url, new PictureManagerListener() {
            @Override
            public void onError(PictureManager manager, String uri) {
                // Errors and cancellations both count as one failed attempt.
                processImage(url, retry + 1);
            }

            @Override
            public void onFinish(PictureManager manager, String uri, Bitmap loadedImage) {
                processNextImage();
            }

            @Override
            public void onCancelled(PictureManager manager, String uri) {
                processImage(url, retry + 1);
            }
        });
    }
}
