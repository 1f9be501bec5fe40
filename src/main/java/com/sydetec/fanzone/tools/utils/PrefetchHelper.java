/*
 * Warms the picture cache for an event by loading each badge template's pin artwork through
 * PictureManager, one URL at a time. start fills a queue, processNextImage takes its head, and
 * processImage posts a load. The load's listener moves the queue on after success, or re-posts the
 * same URL with a higher retry count after an error or cancellation. Loads never overlap, because
 * the next one is only requested from a completion callback.
 */
package com.sydetec.fanzone.tools.utils;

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

public class PrefetchHelper {

    /**
     * Retries 0 to 4 load the URL; when the count reaches 5 the URL is dropped and the queue moves
     * on.
     */
    private final static int MAX_RETRY_COUNT = 5;

    private final static String TAG = PrefetchHelper.class.getSimpleName();

    private Event event;
    private PictureManager manager;
    private List<String> remainingImages;

    private PrefetchHelper(Context context, Event event) {
        this.event = event;
        this.manager = PictureManager.getDefault();
    }

    /**
     * Returns true as soon as the first load is requested, not when all loads finish; returns
     * false for null arguments or when there is no default PictureManager.
     */
    public static boolean prefetch(Context context, Event event) {
        boolean started = false;
        if (event != null && context != null) {
            Context appContext = context.getApplicationContext();
            if (appContext != null) {
                started = new PrefetchHelper(context, event).start();
            }
        }
        return started;
    }

    private boolean start() {
        boolean started = false;
        if (event != null && this.manager != null) {
            // With no badge templates the queue stays empty, and processNextImage only logs
            // completion.
            remainingImages = new LinkedList<String>();
            for (BadgeTemplate badge : event.getBadgeTemplateList()) {
                remainingImages.add(badge.getPinArtwork());
            }
            Log.d(TAG, "Starting prefetch, " + remainingImages.size() + " images to load");
            processNextImage();
            started = true;
        }
        return started;
    }

    private void processNextImage() {
        if (remainingImages != null && remainingImages.size() != 0) {
            String url = remainingImages.remove(0);
            processImage(url, 0);
        } else {
            Log.d(TAG, "Prefetch has finished");
        }
    }

    /**
     * Every attempt, including retries, is posted through SydetecUtils.runOnUIThread.
     */
    private void processImage(final String url, final int retry) {
        SydetecUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                processImageImpl(url, retry);
            }
        });
    }

    private void processImageImpl(final String url, final int retry) {
        // Example: a URL that fails every time is tried at retry 0 to 4, and the re-post at retry
        // 5 lands here and skips it.
        if (retry >= MAX_RETRY_COUNT) {
            processNextImage();
            return;
        }
        this.manager.loadImage(url, new PictureManagerListener() {
            @Override
            public void onError(PictureManager pictureManager, String uri) {
                processImage(url, retry + 1);
            }

            @Override
            public void onFinish(PictureManager pictureManager, String uri, Bitmap loadedImage) {
                processNextImage();
            }

            @Override
            public void onCancelled(PictureManager pictureManager, String uri) {
                processImage(url, retry + 1);
            }
        });


    }

}
