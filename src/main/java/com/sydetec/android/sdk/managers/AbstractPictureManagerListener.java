/*
 * Gives empty bodies for the error, finish and cancel callbacks of PictureManagerListener, so a
 * subclass can override only the ones it needs.
 */
package com.sydetec.android.sdk.managers;

import android.graphics.Bitmap;

public class AbstractPictureManagerListener implements PictureManagerListener {

    @Override
    public void onError(PictureManager manager, String url) {

    }

    @Override
    public void onFinish(PictureManager manager, String url, Bitmap loadedImage) {

    }

    @Override
    public void onCancelled(PictureManager manager, String url) {

    }

}
