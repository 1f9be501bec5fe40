/*
 * Holds the text, bitmap and calling activity given at construction and returns them through
 * getters; there are no setters, though the fields can be reached inside this package.
 */
package com.sydetec.android.components.sharing;

import android.app.Activity;
import android.graphics.Bitmap;

/**
 * Wrapper class for sharing information between the calling and receiving activities.
 */
public class SharingInfo {
    String sharingText;
    Bitmap sharingArtwork;
    Activity callingActivity;

    public SharingInfo(String sharingText, Bitmap sharingArtwork, Activity callingActivity) {
        this.sharingText = sharingText;
        this.sharingArtwork = sharingArtwork;
        this.callingActivity = callingActivity;
    }

    public String getSharingText() {
        return sharingText;
    }

    public Bitmap getSharingArtwork() {
        return sharingArtwork;
    }

    public Activity getCallingActivity() {
        return callingActivity;
    }
}
