/*
 * Static helpers for the app module on top of SydetecUtils. They cover reporting unexpected
 * exceptions, formatting dates, reading photo rotation from EXIF and decoding a size-reduced
 * bitmap off the UI thread. They also open the store page, show an alert dialog, count activities,
 * build a two-state icon from two downloaded images, and show or hide the soft keyboard. The only
 * state the class keeps itself is the synchronized activity counter. The bitmap and drawable
 * helpers report through callbacks rather than return values.
 */
package com.sydetec.android.modules.tools.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.sydetec.android.modules.R;
import com.sydetec.android.modules.tools.dialog.ISydetecAlertDialogFragmentListener;
import com.sydetec.android.modules.tools.dialog.SydetecAlertDialogFragment;
import com.sydetec.android.sdk.Sydetec;
import com.sydetec.android.sdk.SydetecUtils;
import com.sydetec.android.sdk.managers.PictureManager;
import com.sydetec.android.sdk.managers.PictureManagerListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SydetecAppUtils extends SydetecUtils {

	/**
	 * Changed only through the synchronized methods below; nothing keeps it from going below zero.
	 */
	private static int activityCount = 0;

	public static void handleUnexpectedException(String tag, String unexpectedExceptionMsg, String unexpectedExceptionTitle,
	    boolean isProductionArea, Exception ex) {
		// Outside production the exception is only logged. In production an alert dialog fragment
		// is also built, whose two buttons both just dismiss it, and the exception is logged as
		// well.
		if (!isProductionArea) {
			Log.e(tag, unexpectedExceptionMsg, ex);
		} else {
			SydetecAlertDialogFragment.newInstance(unexpectedExceptionTitle, unexpectedExceptionMsg,
			    new ISydetecAlertDialogFragmentListener() {
							@Override
							public void doPositiveClick(String tag, SydetecAlertDialogFragment dialog) {
								dialog.dismiss();
							}

							@Override
							public void doNegativeClick(String tag, SydetecAlertDialogFragment dialog) {
								dialog.dismiss();
							}
						});
			Log.e(tag, unexpectedExceptionMsg, ex);
		}
	}

	public static String getFormattedDate(Date fromDate) {
		// Null gives null; otherwise the JVM's default-locale, default-style date format is used.
		return (fromDate == null) ? null : SimpleDateFormat.getDateInstance().format(fromDate);
	}

	public static int fixPhotoOrientation(Context aContext, Uri aUri) {
		int angle = 0;
		try {
			// Any failure here, such as a missing file or unreadable EXIF, is caught and leaves
			// the angle at 0; the Uri's string form is used directly as the file path.
			aContext.getContentResolver().notifyChange(aUri, null);
			File imageFile = new File(aUri.toString());
			ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
			int orientation =
			    exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			// Maps the EXIF tag to the clockwise degrees needed to display the photo upright;
			// normal, mirrored or transposed values and a missing tag all give 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_270:
				angle = 270;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				angle = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				angle = 90;
				break;
			default:
				angle = 0;
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return angle;
	}

	public interface BitmapLoaderCallback {

		public void bitmapLoaded(Bitmap aBitmap);
	}

	/**
	 * Decodes the image off the UI thread and passes the result, or null on failure, to the
	 * callback. maxPixels is compared with width*height, so it acts as a pixel budget. Example:
	 * 2000x1500 is 3,000,000 pixels; with a budget of 300,000, scale ends at 4 (3,000,000/9 >
	 * 300,000, while 3,000,000/16 = 187,500).
	 */
	public static void getReduceBitmap(Uri aUri, final int maxPixels, final BitmapLoaderCallback callback) {
		// The Uri's string is the task parameter and is tried both as a local file path and as a
		// URL; the file wins if it exists.
		new AsyncTask<String, Integer, Bitmap>() {

			@Override
			protected Bitmap doInBackground(String... params) {
				URL url = null;
				try {
					url = new URL(params[0]);
				} catch (MalformedURLException e) {
				}
				final File f = new File(params[0]);
				try {
					Bitmap bitmap = null;
					BitmapFactory.Options o = new BitmapFactory.Options();
					// First pass fills only o.outWidth and o.outHeight, without allocating pixels.
					o.inJustDecodeBounds = true;

					{
						o.inDither = false; // Disable Dithering mode
						o.inPurgeable = true; // Tell to gc that whether it needs free
						// memory, the Bitmap can be cleared
						o.inInputShareable = true; // Which kind of reference will be
						// used to recover the Bitmap data after being
						// clear, when it will be used in the future
						o.inTempStorage = new byte[16 * 1024];
						// Compute the size of the picture in memory
						if (f.isFile()) {
							InputStream in = null;
							in = new FileInputStream(f);
							BitmapFactory.decodeStream(in, null, o);
							in.close();
						} else {
							if (url != null) {
								BitmapFactory.decodeStream(url.openConnection().getInputStream(), null, o);
							} else {
								// Neither an existing file nor a parseable URL, so the callback
								// gets null.
								return null;
							}
						}
					}
					int scale = 1;
					// Finds the smallest integer scale with pixels/scale² at or below the budget.
					while (((o.outWidth * o.outHeight) * (1 / Math.pow(scale, 2))) > maxPixels) {
						scale++;
					}
					// These thresholds override the loop for large images. Example: 8,000,000
					// pixels with a 300,000 budget gives 6 from the loop (8,000,000/25 = 320,000
					// is still over), the first check sets 5, and the second sets 6 again.
					if (o.outWidth * o.outHeight >= 5000001) {
						scale = 5;
					}
					if (o.outWidth * o.outHeight >= 7000001) {
						scale = 6;
					}
					if (scale < 1) {
						{
							if (f.isFile()) {
								InputStream in = null;
								try {
									in = new FileInputStream(f);
								} catch (FileNotFoundException e) {
									return null;
								}
								bitmap = BitmapFactory.decodeStream(in);
								return bitmap;
							} else {
								try {
									bitmap = BitmapFactory.decodeStream(url.openConnection().getInputStream());
								} catch (IOException e) {
									return null;
								}
								return bitmap;
							}

						}
					} else {
						System.gc();
						Runtime.getRuntime().gc();
						// Decode with inSampleSize
						BitmapFactory.Options options = new BitmapFactory.Options();
						// Samples roughly 1 in scale pixels per side. BitmapFactory may round this
						// down to a power of two.
						options.inSampleSize = scale;
						{
							options.inDither = false; // Disable Dithering mode
							options.inPurgeable = true; // Tell to gc that whether it needs free
							// memory, the Bitmap can be cleared
							options.inInputShareable = true; // Which kind of reference will be
							// used to recover the Bitmap data after being
							// clear, when it will be used in the future
							options.inTempStorage = new byte[16 * 1024];

							if (f.isFile()) {
								InputStream in = null;
								try {
									in = new FileInputStream(f);
								} catch (FileNotFoundException e) {
									return null;
								}
								bitmap = BitmapFactory.decodeStream(in, null, options);
								in.close();
								if (bitmap == null) {
									return null;
								}
							} else {
								if (url != null) {
									bitmap = BitmapFactory.decodeStream(url.openConnection().getInputStream(), null, options);
									if (bitmap == null) {
										return null;
									}
								} else {
									return null;
								}
							}
						}
						{
							// Resizes to about maxPixels while keeping the decoded aspect ratio,
							// enlarging smaller results too. Example: decoded 500x375 with a
							// 300,000 budget gives y = sqrt(300,000/1.333) ≈ 474.3 and x ≈ 632.5,
							// so 632x474, about 299,568 pixels.
							double x, y;
							int oldHeight, oldWidth;
							oldHeight = bitmap.getHeight();
							oldWidth = bitmap.getWidth();
							y = Math.sqrt(maxPixels / ((double) (oldWidth) / oldHeight));
							x = (y / oldHeight) * oldWidth;
							System.gc();
							Runtime.getRuntime().gc();
							bitmap = Bitmap.createScaledBitmap(bitmap, (int) x, (int) y, true);
							System.gc();
							Runtime.getRuntime().gc();
							return bitmap;
						}
					}
				} catch (IOException e) {
				}
				// Reached only when an IOException interrupted decoding; every other path has
				// already returned.
				return null;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(result);
				// Runs on the UI thread, so the callback may touch views; it receives null on
				// every failure path.
				callback.bitmapLoaded(result);
			}
		}.execute(aUri.toString());
	}

	public static void openPlayStoreForApp(Activity aActivity) {
		openPlayStoreForApp(aActivity, null);
	}
	
	public static void openPlayStoreForApp(Activity aActivity, String packageId) {
		// Without a package id, the app's own package name from the shared instance's context is
		// used.
		String kwPackageId = (packageId == null) 
				? Sydetec.getSharedInstance().getContext().getPackageName() 
				: packageId;
		try {
			Intent playStoreIntent = new Intent(Intent.ACTION_VIEW);
			playStoreIntent.setData(Uri.parse("market://details?id=" + kwPackageId));
			aActivity.startActivity(playStoreIntent);
		} catch (Exception ex) {
			// Any failure to start the store activity, such as no app handling market links, ends
			// in a long toast instead of a crash.
			Toast.makeText(aActivity, R.string.failed_to_open_play_store, Toast.LENGTH_LONG).show();
		}
	}
	
	public static DialogFragment showFBDialog(final FragmentActivity aActivity, int titleResId, int descResId) {
		  String title = aActivity.getString(titleResId);
		  String desc = aActivity.getString(descResId);
		  // Shown under a fixed fragment tag; the returned instance is the one being shown.
		  DialogFragment dialogFragment = SydetecAlertDialogFragment.newInstance(title, desc, true);
		  dialogFragment.show(aActivity.getSupportFragmentManager(), "FacebookConnection");
		  return dialogFragment;
	}

    public static synchronized void incrementActivityCount() {
        activityCount++;
    }

    public static synchronized int getActivityCount() {
        return activityCount;
    }

    public static synchronized void decrementActivityCount() {
        activityCount--;
    }

	public interface DrawableLoadingListener {

		void onLoadingFailed();

		void onLoadingComplete(Drawable drawable);
	}

	/**
	 * Starts both downloads at once and fills one StateListDrawable: the selected-state image
	 * comes from selectedUrl and the not-selected image from defaultUrl. The listener gets
	 * onLoadingComplete once both have arrived, or onLoadingFailed once on the first error, after
	 * which any remaining result is ignored. A cancelled load calls neither method.
	 */
	public static void loadDrawable(String selectedUrl, String defaultUrl, final Resources resources, final DrawableLoadingListener listener) {
		final StateListDrawable states = new StateListDrawable();
		// Each call counts its own two images, so calls in flight together do not mix.
		final boolean[] hasFail = {false};
		final int[] stateCount = {0};
		PictureManager.getDefault().loadImage(selectedUrl, new PictureManagerListener() {
			@Override
			public void onFinish(PictureManager pm, String picUrl, Bitmap picObject) {
				if (!hasFail[0]) {
					Drawable dr = new BitmapDrawable(resources, picObject);
					states.addState(new int[]{android.R.attr.state_selected}, dr);
					stateCount[0]++;
					// Whichever of the two loads finishes second delivers the drawable, and the
					// counter then goes back to 0.
					if (stateCount[0]==2) {
						listener.onLoadingComplete(states);
						stateCount[0] = 0;
					}
				}
			}

			@Override
			public void onError(PictureManager pm, String picUrl) {
				if (!hasFail[0]) {
					listener.onLoadingFailed();
				}
				// Set after the check, so only the first error is reported.
				hasFail[0] = true;
			}

			@Override
			public void onCancelled(PictureManager pm, String picUrl) {

			}
		});
		PictureManager.getDefault().loadImage(defaultUrl, new PictureManagerListener() {
			@Override
			public void onFinish(PictureManager pm, String picUrl, Bitmap picObject) {
				if (!hasFail[0]) {
					Drawable dr = new BitmapDrawable(resources, picObject);
					// A negative state id matches when that state is absent, so this image shows
					// whenever the view is not selected.
					states.addState(new int[]{- android.R.attr.state_selected}, dr);
					stateCount[0]++;
					if (stateCount[0]==2) {
						listener.onLoadingComplete(states);
						stateCount[0] = 0;
					}
				}
			}

			@Override
			public void onError(PictureManager pm, String picUrl) {
				if (!hasFail[0]) {
					listener.onLoadingFailed();
				}
				hasFail[0] = true;
			}

			@Override
			public void onCancelled(PictureManager pm, String picUrl) {
			}
		});
	}

    public static void showkeyBoard(android.view.View aView, Context aActivity) {
        // A null view is ignored; SHOW_IMPLICIT marks the request as not made explicitly by the
        // user.
        if (aView != null) {
            InputMethodManager keyboard = (InputMethodManager)aActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            keyboard.showSoftInput(aView, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hidekeyBoard(android.view.View aView, Context aActivity) {
        // A null view is ignored; HIDE_NOT_ALWAYS leaves the keyboard open if it was shown with
        // SHOW_FORCED.
        if (aView != null) {
            InputMethodManager keyboard = (InputMethodManager)aActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            keyboard.hideSoftInputFromWindow(aView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
