/*
 * Compares the installed app version with the last version reported by the current Application and
 * shows an update dialog when the installed one is behind. Both comparisons need exactly three
 * dot-separated integer parts. hasVersionChanged decides whether to prompt at all. isUpdateNeeded,
 * reached only after a positive result, makes the prompt mandatory when the major part rose.
 */
package com.sydetec.fanzone.tools.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.util.Log;

import com.sydetec.android.sdk.model.Application;
import com.sydetec.apps.fanzone.R;

import java.util.regex.Pattern;

public class VersionningUtils {

	/**
	 * @param currentVersion the current version of the app installed on the device
	 * @param lastVersionAvailable the last version of the app got on the PlayStore
	 * @return true if currentVersion < lastVersionAvailavble, false if they are equals, or don't have the same depth (Example: 1.0.0 and 1)
	 */
	public static boolean hasVersionChanged(String currentVersion, String lastVersionAvailable) {
		boolean hasChanged = false;
		if(currentVersion != null && lastVersionAvailable != null){
			// Pattern.LITERAL makes the dot a plain separator rather than the regex any-character;
			// trailing empty parts are dropped, so "1.2." yields two parts and fails the length
			// check.
			String[] currentVersionSplit = Pattern.compile(".", Pattern.LITERAL).split(currentVersion);
			String[] lastVersionAvailableSplit = Pattern.compile(".", Pattern.LITERAL).split(lastVersionAvailable);
			if(currentVersionSplit.length == 3 && lastVersionAvailableSplit.length == 3){
				// Parts are compared from major to patch, and the first unequal pair decides. For
				// 1.2.3 against 1.3.0, index 0 is equal and index 1 is greater, so the result is
				// true; 2.0.0 against 1.9.9 breaks at index 0 with false. Each part must parse as
				// an int or Integer.valueOf throws.
				for (int i = 0; i < currentVersionSplit.length; i++) {
					int currentVersionValue = Integer.valueOf(currentVersionSplit[i]);
					int lastVersionAvailableValue = Integer.valueOf(lastVersionAvailableSplit[i]);
					if(lastVersionAvailableValue > currentVersionValue){
						hasChanged = true;
						break;
					}else if(lastVersionAvailableValue < currentVersionValue){
						break;
					}
				}
			}
		}
		
		return hasChanged;
	}

	/**
	 * Looks only at the major part: 1.9.0 to 2.0.0 is needed, while 1.2.3 to 1.3.0 is not. It has
	 * no null check; here that holds because it only runs after hasVersionChanged returned true.
	 */
	public static boolean isUpdateNeeded(String currentVersion, String lastVersionAvailable) {
		boolean isUpdateNeeded = false;
			String[] currentVersionSplit = Pattern.compile(".", Pattern.LITERAL).split(currentVersion);
			String[] lastVersionAvailableSplit = Pattern.compile(".", Pattern.LITERAL).split(lastVersionAvailable);
			if(currentVersionSplit.length == 3 && lastVersionAvailableSplit.length == 3){
				int currentVersionValue = Integer.valueOf(currentVersionSplit[0]);
				int lastVersionAvailableValue = Integer.valueOf(lastVersionAvailableSplit[0]);
				if(lastVersionAvailableValue > currentVersionValue){
					isUpdateNeeded = true;
				}
			}
		return isUpdateNeeded;
	}

	public static void checkUpdateAvailableAndDisplayAlertIfNeeded(final Activity act) {
		String lastVersionAvailabe = null;
		String currentVersion = null;
		if(Application.getCurrentApplication() != null){
			lastVersionAvailabe = Application.getCurrentApplication().getLastVersion();
		}
		try {
			// If the package lookup fails, currentVersion stays null and hasVersionChanged returns
			// false, so no dialog appears.
			currentVersion = act.getPackageManager().getPackageInfo(act.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(act.getClass().getSimpleName(), "Unable to get package name",e);
		}

		if (VersionningUtils.hasVersionChanged(currentVersion, lastVersionAvailabe)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(act);
			builder.setTitle("Update");
			builder.setMessage("A new version is available on the app store. Please update.");
			final boolean isUpdateNeeded = VersionningUtils.isUpdateNeeded(currentVersion, lastVersionAvailabe);
			if(!isUpdateNeeded){
				builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
			}else{
				// A mandatory update gets no cancel button, and cancelling the dialog another way,
				// such as with the back key, ends the process.
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							System.exit(0);
						}
					});
				}

			builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					SydetecAppUtils.openPlayStoreForApp(act);
					if(isUpdateNeeded){
						System.exit(0);
					}
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}
}
