/*
 * Plays a short sound resource off the calling thread and vibrates the device for a fixed time.
 */
package com.sydetec.android.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Log;

public class SoundUtils {

    private static final String TAG = SoundUtils.class.getSimpleName();

	/**
	 * Starts a new thread for each call, and a null context makes it do nothing. The player is
	 * released on the main looper after the clip's duration in milliseconds, and any error is
	 * logged instead of thrown.
	 */
	public static void playSound(final Context context, final int mediaSound) {
		new Thread() {
			@Override
			public void run() {
				if (context != null) {
					try {
						final MediaPlayer mp = MediaPlayer.create(context, mediaSound);
						if (mp != null) {
							mp.start();
							// Release the player on the main thread once playback has finished
							new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
								@Override
								public void run() {
									mp.release();
								}
							}, mp.getDuration());
						}
					} catch (final Exception e) {
                        Log.e(TAG, "Unable to play a sound: " + e.getMessage());
					}
				}
			}
		}.start();
	}


	public static void vibrate(Context context) {
		Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrates for 300 ms, which needs the VIBRATE permission.
		v.vibrate(300);
	}
}
