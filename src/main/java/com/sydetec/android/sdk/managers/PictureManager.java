package com.sydetec.android.sdk.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.sydetec.android.sdk.Sydetec;
import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * Wraps the process-wide ImageLoader singleton. All instances share one loader configuration and
 * differ only in their display options.
 */
public class PictureManager {
	//Maximum size in bytes for the disk cache, 25 MB
	private static final int MAX_DISK_CACHE_SIZE = 25*1024*1024;
	
	/**
	 * Static, so the one-time ImageLoader setup spans every PictureManager instance.
	 */
	private static boolean initialized = false;
	
	private final DisplayImageOptions options;
	
	private PictureManager(DisplayImageOptions options) {
		// The loader is configured from the shared Sydetec context on first construction, so
		// Sydetec must be set up before any PictureManager is built.
		initialize(Sydetec.getSharedInstance().getContext());
		
		this.options = options;
	}
	
	/**
	 * Creates an instance of the builder for this class.
	 * @return an instance of the builder for {@link PictureManager}
	 */
	public static Builder builder() {
		return new Builder();
	}
	
	/**
	 * Get a default instance of the PictureManager. Defaults are no place holder images, with memory and disk caching
	 * @return a default {@link PictureManager} instance
	 */
	public static PictureManager getDefault() {
		return new Builder().build();
	}

	/**
	 * The first call wins: later calls leave the configuration unchanged, even with another
	 * context. The application context is passed so the global loader keeps no single activity
	 * alive.
	 */
	private static void initialize(Context context) {
		if (!initialized) {
		    // Create global configuration and initialize ImageLoader with this configuration
		    ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
		        .tasksProcessingOrder(QueueProcessingType.LIFO)
		        .memoryCacheSize(2 * 1024 * 1024)
		        .discCache(new TotalSizeLimitedDiscCache(context.getCacheDir(), MAX_DISK_CACHE_SIZE))
		        .build();
		    // The most recently requested image loads first (LIFO). The memory cache is 2 MB and
		    // the disk cache is 25 MB in the app cache dir.
		    ImageLoader.getInstance().init(config);
			
			// Set only after init returns, so a failure while building the configuration lets the
			// next construction try again.
			initialized = true;
			
		}
	}
	
	/**
	 * Loads an image from the given URL into the ImageView
	 * @param imageUrl 
	 * 			the URL of the image to load
	 * @param imageView 
	 * 			the {@link ImageView} to load the image into
	 */
	public void displayImage(String imageUrl, ImageView imageView) {
		ImageLoader.getInstance().displayImage(imageUrl, imageView, options);
	}
	
	/**
	 * Loads an image from the given URL into the ImageView
	 * @param imageUrl 
	 * 			the URL of the image to load
	 * @param imageView 
	 * 			the {@link ImageView} to load the image into
	 * @param listener 
	 * 			a {@link PictureManagerListener}. Can be null
	 */
	public void displayImage(String imageUrl, ImageView imageView, final PictureManagerListener listener) {
		// A null listener is passed on as null rather than wrapped, so ListenerHelper never holds
		// a null listener.
		ImageLoader.getInstance().displayImage(imageUrl, imageView, options, listener == null ? null : new ListenerHelper(this, listener));
	}
	
	/**
	 * Loads an image from the given URL
	 * @param imageUrl 
	 * 			the URL of the image to load
	 * @param listener 
	 * 			a {@link PictureManagerListener}. Can be null
	 */
	public void loadImage(String imageUrl, final PictureManagerListener listener) {
		// Unlike displayImage, this uses the loader's default options, not this manager's options.
		ImageLoader.getInstance().loadImage(imageUrl, listener == null ? null : new ListenerHelper(this, listener));
	}
	
	/**
	 * Adapts ImageLoader callbacks to PictureManagerListener and adds the originating manager. The
	 * start callback is dropped.
	 */
	private static class ListenerHelper implements ImageLoadingListener {
		private final PictureManager manager;
		private PictureManagerListener listener;
		
		
		public ListenerHelper(PictureManager manager, PictureManagerListener listener) {
			this.manager = manager;
			this.listener = listener;
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			// No action needed
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			listener.onError(manager, imageUri);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			listener.onFinish(manager, imageUri, loadedImage);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			listener.onCancelled(manager, imageUri);
		}
	}
	
	/**
	 * Builder class for a {@link PictureManager}
	 */
	public static class Builder {
		private DisplayImageOptions.Builder builder;

		/**
		 * Package-private, so callers get one through builder() or getDefault(). Memory and disk
		 * caching are always on; only the placeholder images can be configured.
		 */
		Builder() {
			builder = new DisplayImageOptions.Builder();
			builder.cacheInMemory();
			builder.cacheOnDisc();
		}
		
		/**
		 * Sets an image resouce to display when the URI passed in is empty
		 * @param resId 
		 * 			the drawable resource id of the image
		 * @return 
		 * 			the builder
		 */
		public Builder showImageForEmptyUri(int resId) {
			builder.showImageForEmptyUri(resId);
			return this;
		}
		
		/**
		 * Sets an image resouce to display when the image cannot be loaded or decoded
		 * @param resId 
		 * 			the drawable resource id of the image
		 * @return 
		 * 			the builder
		 */
		public Builder showImageOnFail(int resId) {
			builder.showImageOnFail(resId);
			return this;
		}
		
		/**
		 * Sets an image resouce to display while loading the image
		 * @param resId 
		 * 			the drawable resource id of the image
		 * @return 
		 * 			the builder
		 */
		public Builder showStubImage(int resId) {
			builder.showStubImage(resId);
			return this;
		}
		
		/**
		 * Builds the instance of {@link PictureManager}
		 */
		public PictureManager build() {
			// Every build goes through the constructor, which triggers the one-time loader setup.
			return new PictureManager(builder.build());
		}
	}

}
