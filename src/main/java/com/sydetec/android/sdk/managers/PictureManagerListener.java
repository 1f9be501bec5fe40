package com.sydetec.android.sdk.managers;

import android.graphics.Bitmap;

/**
 * Interface for callbacks during the load of an image
 */
public interface PictureManagerListener {
	/**
	 * Called when the image loading finishes successfully
	 * @param manager 
	 * 			the manager that initiated the load
	 * @param imageUri 
	 * 			the URI of the image that was loaded
	 * @param loadedImage 
	 * 			the bitmap that was loaded
	 */
	public void onFinish(PictureManager manager, String imageUri, Bitmap loadedImage);
	
	/**
	 * Called when the image loading could not be completed due to an error
	 * @param manager 
	 * 			the manager that initiated the load
	 * @param imageUri
	 * 			the URI of the image that was loaded
	 */
	public void onError(PictureManager manager, String imageUri);
	
	/**
	 * Called when the image loading was cancelled
	 * @param manager 
	 * 			the manager that initiated the load
	 * @param imageUri
	 * 			the URI of the image that was loaded
	 */
	public void onCancelled(PictureManager manager, String imageUri);
}
