package com.sydetec.android.modules.tools.utils;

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
 * Warms the picture cache with the pin artwork of every badge template of an event. Images load
 * one at a time, in list order.
 */
public class PrefetchHelper {
    private static final String TAG = PrefetchHelper.class.getSimpleName();
    private static final int MAX_RETRY_COUNT = 5;

    private Event event;
    private PictureManager manager;
    private List<String> remainingImages;

    /**
     * @return true if the prefetch has been started, false if not (because of invalid parameters for example)
     */
    public static boolean prefetch(Context ctx, Event event) {
        boolean started = false;

        // Nothing starts for a null event or context, or when there is no application context.
        // appCtx is used only for this check.
        if (event != null && ctx != null) {
            Context appCtx = ctx.getApplicationContext();

            if (appCtx != null) {
                started = new PrefetchHelper(ctx, event).start();
            }
        }

        return started;
    }

    private PrefetchHelper(Context ctx, Event event) {
        this.event = event;
        this.manager = PictureManager.getDefault();
    }


    /**
     *
     * @return true if the prefetch has been started, false if not (because of invalid parameters for example)
     */
    private boolean start() {
        boolean started = false;

        if (event != null && manager != null) {
            started = true;

            remainingImages = new LinkedList<String>();

            for (BadgeTemplate item : event.getBadgeTemplateList()) {
                remainingImages.add(item.getPinArtwork());
            }

            Log.d(TAG, "Starting prefetch, " + remainingImages.size() + " images to load");

            processNextImage();
        }

        return started;
    }

    private void processNextImage() {
        // An empty list ends the chain. The only sign of completion is a log line.
        if (remainingImages != null && remainingImages.size() != 0) {
            String url = remainingImages.remove(0);

            processImage(url, 0);
        } else {
            Log.d(TAG, "Prefetch has finished");
        }
    }

    /**
     * Load the image from the network
     * @param url the url of the image
     * @param retry the number of retry already performed. If the retry reaches MAX_RETRY_COUNT then skip this image
     */
    private void processImage(final String url, final int retry) {
        // Every attempt, including retries triggered from listener callbacks, is posted to the UI
        // thread before loadImage is called.
        SydetecUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                PrefetchHelper.this.processImageImpl(url, retry);
            }

        });
    }

    private void processImageImpl(final String url, final int retry) {
        // Retry values 0 to 4 each make one loadImage call, so an image gets 5 attempts before it
        // is skipped. A success moves on at once.
        if (retry >= MAX_RETRY_COUNT) {
            processNextImage();
            return;
        }

        manager.loadImage(url, new PictureManagerListener() {
            @Override
            public void onError(PictureManager pm, String picUrl) {
                // Errors and cancellations retry immediately, with no delay.
                processImage(url, retry + 1);
            }

            @Override
            public void onFinish(PictureManager pm, String picUrl, Bitmap picObject) {
                processNextImage();
            }

            @Override
            public void onCancelled(PictureManager pm, String picUrl) {
                processImage(url, retry + 1);
            }
        });
    }
}
