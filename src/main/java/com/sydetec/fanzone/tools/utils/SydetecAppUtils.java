package com.sydetec.fanzone.tools.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.sydetec.android.sdk.Sydetec;
import com.sydetec.android.sdk.SydetecUtils;
import com.sydetec.android.sdk.managers.PictureManager;
import com.sydetec.android.sdk.managers.PictureManagerListener;
import com.sydetec.android.sdk.model.UserLevel;
import com.sydetec.apps.fanzone.R;
import com.sydetec.fanzone.tools.dialog.ISydetecAlertDialogFragmentListener;
import com.sydetec.fanzone.tools.dialog.SydetecAlertDialogFragment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Static helpers for the app, added on top of SydetecUtils.
 */
public class SydetecAppUtils extends SydetecUtils {

    /**
     * With forceDialog, this builds an alert dialog whose two buttons only dismiss it. In every
     * case the message and exception go to the error log under TAG.
     */
    public static void handleUnexpectedException(String TAG, String errorMsg, String errorTitle, boolean forceDialog, Exception exception) {
        if (forceDialog) {
            SydetecAlertDialogFragment
                    .newInstance(errorTitle, errorMsg, new ISydetecAlertDialogFragmentListener() {
                        @Override
                        public void doPositiveClick(String tag, SydetecAlertDialogFragment dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void doNegativeClick(String tag, SydetecAlertDialogFragment dialog) {
                            dialog.dismiss();
                        }
                    });
            Log.e(TAG, errorMsg, exception);
        } else {
            Log.e(TAG, errorMsg, exception);
        }
    }

    /**
     * Copies a raw font resource once into a private app directory, using the resource entry name
     * as the file name. It then loads the Typeface from that file. Returns null if the copy fails.
     */
    public static Typeface getTypefaceFromResource(int resourceFontId, Context context, String typeface_directory) {
        File fontBaseDir = context.getDir(typeface_directory, Context.MODE_PRIVATE);
        String fontName = context.getResources().getResourceEntryName(resourceFontId);
        InputStream is = context.getResources().openRawResource(resourceFontId);
        File fontFile = new File(fontBaseDir, fontName);

        Typeface tf = null;

        // A file that already exists is reused as it is and never rewritten.
        if (!fontFile.exists()) {  // copy it to local storage
            try {

                byte[] buffer = new byte[is.available()];
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(fontFile.getAbsolutePath()));

                int count;
                while ((count = is.read(buffer)) > 0) {
                    bos.write(buffer, 0, count);
                }
                bos.close();

            } catch (IOException e) {
                return null;
            }
        }

        tf = Typeface.createFromFile(fontFile.getAbsolutePath());
        return tf;
    }

    /**
     * Fix the bug android2.x how can not repeat the background picture
     *
     * @param view view with background
     */
    public static void fixBackgroundRepeat(View view) {
        if (Build.VERSION.SDK_INT < 11) {
            Drawable bg = view.getBackground();
            if (bg instanceof BitmapDrawable) {
                BitmapDrawable bmp = (BitmapDrawable) bg;
                // mutate() first, so changing the tile mode does not alter other views that share
                // this drawable's state.
                bmp.mutate();
                bmp.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            }
        }
    }

    /**
     * This method return a format user date
     *
     * @param date the date which will be used in formated
     * @return formatted date
     */
    public static String getFormattedDate(Date date) {
        // A null date gives null. Otherwise the date is formatted in the default locale's default
        // date style.
        String dateFormated = null;

        if (date != null) {
            dateFormated = SimpleDateFormat.getDateInstance().format(date);
        }

        return dateFormated;

    }


    /**
     * @param context Application Context
     * @param imageUri image taken from camara .
     * @return return angle which is required to fix image.
     */
    public static int fixPhotoOrientation(Context context, Uri imageUri) {
        // Returns 0 when the orientation tag is missing, normal or any other value not listed
        // below, or when reading fails.
        int rotate = 0;


        try {
            context.getContentResolver().notifyChange(imageUri, null);
            // The whole URI string is used as a file path, so the URI must be a bare filesystem
            // path. If it is not, reading fails and 0 is returned.
            File imageFile = new File(imageUri.toString());

            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            // Gives the degrees of clockwise rotation needed to show the image upright, according
            // to the EXIF orientation tag.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rotate;
    }

    /**
     * Receives the decoded bitmap on the main thread, or null when the source could not be read.
     */
    public interface BitmapLoaderCallback {
        void bitmapLoaded(Bitmap bitmap);
    }

    /**
     * Get Resize Bitmap from URI
     *
     * @param selectedImage Image from URI reference.
     * @param maxPixels     Max pixel count of the reduced image
     * @param callback      listner for getting image in callback method
     */

    public static void getReduceBitmap(Uri selectedImage, final int maxPixels, final BitmapLoaderCallback callback) {
        // Decodes on a background thread. onPostExecute then delivers the result on the main
        // thread.
        AsyncTask<String, Integer, Bitmap> asyncLoading = new AsyncTask<String, Integer, Bitmap>() {
            @Override
            protected Bitmap doInBackground(String... strings) {
                { //decode image
                    URL url = null;
                    try {
                        // The same string is tried both as a URL and as a file path. An existing
                        // local file takes priority over the URL.
                        url = new URL(strings[0]);
                    } catch (MalformedURLException e) {
                        // could not parse url
                        // just try opening a file below
                    }


                    File f = new File(strings[0]);
                    InputStream in;
                    try {
                        //Decode image size
                        BitmapFactory.Options o = new BitmapFactory.Options();
                        // First pass reads only the image dimensions and allocates no pixel
                        // memory.
                        o.inJustDecodeBounds = true;
                        o.inDither = false;
                        o.inPurgeable = true;
                        o.inInputShareable = true;
                        o.inTempStorage = new byte[16 * 1024];

                        if (f.isFile()) {
                            in = new FileInputStream(f);
                            BitmapFactory.decodeStream(in, null, o);
                            in.close();
                        } else if (url != null) {
                            BitmapFactory.decodeStream(url.openConnection().getInputStream(), null, o);
                        } else {
                            return null;
                        }
                        // Finds the smallest whole scale for which pixels / scale² is at most
                        // maxPixels; this is a pixel count, not bytes. Example: 2000×1500 =
                        // 3,000,000 pixels with maxPixels 300,000. Scale 3 gives 333,333, which is
                        // too many, so scale becomes 4, giving 187,500.
                        int scale = 1;
                        while (o.outWidth * o.outHeight * (1 / Math.pow(scale, 2)) >
                                maxPixels) {
                            scale++;
                        }
                        // For images over 5,000,000 pixels, scale is set to 5, and over 7,000,000
                        // pixels to 6. This replaces the loop result whether that result was
                        // larger or smaller.
                        if (o.outWidth * o.outHeight >= 5000001) {
                            scale = 5;
                        }
                        if (o.outWidth * o.outHeight >= 7000001) {
                            scale = 6;
                        }

                        Bitmap b = null;

                        if (scale >= 1) {
                            // Asks for garbage collection around the large bitmap allocations. The
                            // runtime is free to ignore the request.
                            System.gc();
                            Runtime.getRuntime().gc();

                            //Decode with inSampleSize
                            BitmapFactory.Options o2 = new BitmapFactory.Options();
                            // The decoder may round inSampleSize down to a power of two, so 5 can
                            // decode like 4. The resize below sets the final size in any case.
                            o2.inSampleSize = scale;
                            o2.inDither = false;
                            o2.inPurgeable = true;
                            o2.inInputShareable = true;
                            o2.inTempStorage = new byte[16 * 1024];

                            if (f.isFile()) {
                                in = new FileInputStream(f);
                                b = BitmapFactory.decodeStream(in, null,
                                        o2);
                                in.close();
                            } else if (url != null) {
                                // For a remote image a second connection is opened, so the image
                                // is downloaded twice: once for the bounds, once for the pixels.
                                b = BitmapFactory.decodeStream(
                                        url.openConnection().getInputStream(), null,
                                        o2);

                            } else {
                                return null;
                            }

                            if (b == null) {
                                return null;
                            }
                            int iHeight = b.getHeight();
                            int iWidth = b.getWidth();
                            // The target height is sqrt(maxPixels / aspect) and the width follows
                            // from the aspect ratio, so width × height ≈ maxPixels. Example:
                            // 1000×750 with 300,000 gives 632×474, which is 299,568 pixels. A
                            // smaller bitmap is enlarged to this size.
                            double dAspectRatio = (double) iWidth / (double) iHeight;
                            double iNewHeight = Math.sqrt(maxPixels / dAspectRatio);
                            double iNewWidth = iNewHeight / iHeight * iWidth;
                            System.gc();
                            Runtime.getRuntime().gc();
                            Bitmap resized = Bitmap.createScaledBitmap(b,
                                    (int) iNewWidth, (int) iNewHeight, true);
                            System.gc();
                            Runtime.getRuntime().gc();
                            return resized;
                        } else {
                            if (f.isFile()) {
                                in = new FileInputStream(f);
                                return BitmapFactory.decodeStream(in);
                            } else if (url != null) {
                                return BitmapFactory.decodeStream(url
                                        .openConnection().getInputStream());
                            } else {
                                return null;
                            }
                        }


                    } catch (IOException e) {
                        // Any read error hands null to the callback.
                        return null;
                    }
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                callback.bitmapLoaded(bitmap);
            }
        };

        asyncLoading.execute(selectedImage.toString());
    }


    /**
     * tries to open the Play Store screen for the current app
     *
     * @param act current activity
     */
    public static void openPlayStoreForApp(Activity act) {
        openPlayStoreForApp(act, null);
    }

    /**
     * tries to open the Play Store screen for a given application package.
     *
     * @param act       current activity
     * @param packageId application package for which the Play Store should be opened (ie. : "com.superhero", ..)
     */
    public static void openPlayStoreForApp(Activity act, String packageId) {
        // A null packageId means this app's own package, taken from the Sydetec shared instance.
        String appPackageName = packageId == null ? Sydetec.getSharedInstance()
                .getContext().getPackageName() : packageId;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + appPackageName));
            act.startActivity(intent);

        } catch (Exception ex) {
            Toast.makeText(act, R.string.failed_to_open_play_store,
                    Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Shows an alert built from string resources, registered under the tag "FacebookConnection".
     * It is returned so the caller can dismiss it later.
     */
    public static DialogFragment showFBDialog(FragmentActivity activity, int titleId,
                                        int messageId) {
        String title = activity.getString(titleId);
        String message = activity.getString(messageId);
        final DialogFragment dialog = SydetecAlertDialogFragment.newInstance(
                title, message, true);
        dialog.show(activity.getSupportFragmentManager(), "FacebookConnection");
        return dialog;
    }

    /**
     * @param res   Resource
     * @param level UserLevel
     * @return image resource related to a particular level
     */
    public static int getGradeImageResouce(Resources res, UserLevel level) {
        return getGradeImageResouce(res, R.array.grade_images, level);
    }

    /**
     * @param res   Resource
     * @param level UserLevel
     * @return image resource related to level up animation
     */
    public static int getLevelUpGradeImageResouce(Resources res, UserLevel level) {
        return getGradeImageResouce(res, R.array.grade_level_up_images, level);
    }

    /**
     * level.grade is 1-based, so grade 1 reads array index 0. Returns -1 when level or res is
     * null, or when the entry holds no resource.
     */
    private static int getGradeImageResouce(Resources res, int arrayId, UserLevel level) {
        int gradeImage = -1;
        if (level != null && res != null) {
            TypedArray imgs = res.obtainTypedArray(arrayId);
            try {
                gradeImage = imgs.getResourceId(level.grade - 1, -1);
            } finally {
                // Recycled in finally, so the TypedArray is released even if the lookup throws.
                imgs.recycle();
            }
        }
        return gradeImage;
    }

    /**
     * Guarded by the class lock through the synchronized methods. The count stays correct only if
     * every increment is paired with a decrement.
     */
    private static int activityCount = 0;

    public static synchronized void incrementActivityCount() {
        activityCount++;
    }

    public static synchronized int getActivityCount() {
        return activityCount;
    }

    public static synchronized void decrementActivityCount() {
        activityCount--;
    }

    /**
     * LoadingListener
     */
    public interface DrawableLoadingListener {
        /**
         * Called once both state images are loaded
         *
         * @param drawable state drawable holding both images
         */
        void onLoadingComplete(Drawable drawable);

        /**
         * Called when loading one of the images fails
         */
        void onLoadingFailed();
    }

    /**
     * This method loads two urls and call DrawableLoadingListener interface methods
     *
     * @param urlSelected urlSelected loading
     * @param urlDefault     urlDefault loading
     * @param resources   resource for drawable
     * @param listener    listener interface to call callbacks
     */
    public static void loadDrawable(String urlSelected, final String urlDefault, final Resources resources, final DrawableLoadingListener listener) {

        final StateListDrawable states = new StateListDrawable();
        // Each call counts its own two images, so calls in flight together do not mix.
        final boolean[] hasFail = {false};
        final int[] stateCount = {0};

        PictureManagerListener pictureListenerSelected = new PictureManagerListener() {
            @Override
            public void onError(PictureManager manager, String uri) {
                if (!hasFail[0]) {
                    listener.onLoadingFailed();
                }

                hasFail[0] = true;
            }

            @Override
            public void onFinish(PictureManager manager, final String uri, final Bitmap bitmap) {
                if (!hasFail[0]) {
                    Drawable dr = new BitmapDrawable(resources, bitmap);
                    states.addState(new int[]{android.R.attr.state_selected}, dr);
                    stateCount[0]++;

                    // The second image to finish, from either listener, completes the drawable.
                    // The counter then goes back to 0.
                    if (stateCount[0] == 2) {
                        listener.onLoadingComplete(states);
                        stateCount[0] = 0;
                    }
                }
            }

            // A cancelled load is neither success nor failure, so the listener may never be
            // called.
            @Override
            public void onCancelled(PictureManager manager, String uri) {

            }
        };
        PictureManagerListener pictureListenerDefault = new PictureManagerListener() {

            @Override
            public void onError(PictureManager manager, String uri) {
                if (!hasFail[0]) {
                    listener.onLoadingFailed();
                }
                hasFail[0] = true;
            }

            @Override
            public void onFinish(PictureManager manager, final String uri, final Bitmap bitmap) {
                if (!hasFail[0]) {
                    Drawable dr = new BitmapDrawable(resources, bitmap);
                    // A negative attribute matches when the view is not selected. The two entries
                    // therefore cover every state, whichever image arrives first.
                    states.addState(new int[]{-android.R.attr.state_selected}, dr);
                    stateCount[0]++;

                    if (stateCount[0] == 2) {
                        listener.onLoadingComplete(states);
                        stateCount[0] = 0;
                    }
                }
            }

            @Override
            public void onCancelled(PictureManager manager, String uri) {

            }
        };
        PictureManager.getDefault().loadImage(urlSelected, pictureListenerSelected);
        PictureManager.getDefault().loadImage(urlDefault, pictureListenerDefault);
    }

    /**
     * This method is used to show the keyboard.
     *
     * @param focusView text view on which keyboard should be shown.
     * @param context   Context
     */
    public static void showkeyBoard(View focusView, Context context) {
        // Does nothing when focusView is null.
        if (focusView != null) {
            InputMethodManager keyboard = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            keyboard.showSoftInput(focusView, 1);
        }
    }

    /**
     * This method is used to hide keyboard.
     *
     * @param focusView text view on which keyboard should be hidden.
     * @param context   Context
     */
    public static void hidekeyBoard(View focusView, Context context) {
        if (focusView != null) {
            InputMethodManager keyboard = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            keyboard.hideSoftInputFromWindow(focusView.getWindowToken(), 2);
        }
    }
}
