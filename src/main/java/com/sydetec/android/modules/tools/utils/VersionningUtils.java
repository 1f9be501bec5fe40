/*
 * Decides whether the installed app is older than the latest version known to the SDK and, if so,
 * shows an update dialog. checkUpdateAvailableAndDisplayAlertIfNeeded reads the latest version
 * from the current Application and the installed version name from the package manager. It then
 * asks hasVersionChanged whether to prompt and isUpdateNeeded whether the update is mandatory.
 * Both split versions on dots and compare the parts with compareVersionPart. A mandatory update
 * has no cancel button and ends the process when the dialog is cancelled or after the user is sent
 * to the store.
 */
package com.sydetec.android.modules.tools.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.util.Log;

import com.sydetec.android.modules.R;
import com.sydetec.android.sdk.model.Application;

import java.util.regex.Pattern;

public class VersionningUtils
{
	/**
	 * Tells if a newer version than the current one is available
	 */
	public static boolean hasVersionChanged(String currentVersion,String lastVersionAvailable){
		if(currentVersion != null && lastVersionAvailable != null)
		{
			// A literal dot is used as the separator, and only versions with exactly three parts
			// are compared; anything else yields false. The first unequal part decides. For 1.2.3
			// against 1.10.0, the 1s are equal, then 2 is shorter than 10, so a newer version
			// exists.
			String[] currentVersionSplit = Pattern.compile(".", Pattern.LITERAL).split(currentVersion);
			String[] lastVersionAvailableSplit = Pattern.compile(".", Pattern.LITERAL).split(lastVersionAvailable);
			
			if(currentVersionSplit.length == 3 && lastVersionAvailableSplit.length == 3)
			{
				for(int i=0;i<currentVersionSplit.length;i++)
				{
					if(compareVersionPart(currentVersionSplit[i], lastVersionAvailableSplit[i])<0)
					{
						return true;
					}
					else if(compareVersionPart(currentVersionSplit[i], lastVersionAvailableSplit[i])>0)
					{
						return false;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Tells if we need to force the user to update the app
	 */
	public static boolean isUpdateNeeded(String currentVersion,String lastVersionAvailable){
		String[] currentVersionSplit = Pattern.compile(".", Pattern.LITERAL).split(currentVersion);
		String[] lastVersionAvailableSplit = Pattern.compile(".", Pattern.LITERAL).split(lastVersionAvailable);
		
		if(currentVersionSplit.length == 3 && lastVersionAvailableSplit.length == 3)
		{			
			// Only the first part matters: 1.9.9 against 2.0.0 forces an update, while 1.2.3
			// against 1.3.0 does not.
			if(compareVersionPart(currentVersionSplit[0], lastVersionAvailableSplit[0])<0)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Compares two version parts, numerically when both are made of digits only
	 */
	private static int compareVersionPart(String part, String otherPart)
	{
		// Digit-only parts of different lengths are ordered by length, so 10 beats 9. Otherwise a
		// string comparison is used, which gives numeric order for digit strings of equal length.
		if(part.matches("\\d+") && otherPart.matches("\\d+") && part.length() != otherPart.length())
		{
			return part.length() - otherPart.length();
		}
		return part.compareTo(otherPart);
	}
	
	public static void checkUpdateAvailableAndDisplayAlertIfNeeded(final Activity act)
	{
		String lastVersionAvailable = null;
		if(Application.getCurrentApplication() != null)
		{
			lastVersionAvailable = Application.getCurrentApplication().getLastVersion();
		}
		
		String currentVersion = null;
		try
		{
			currentVersion = act.getPackageManager().getPackageInfo(act.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.e(act.getClass().getSimpleName(), "Unable to get package name", e);
		}
		// If the package was not found, currentVersion stays null and no dialog appears. Inside
		// this branch both strings are non-null, which isUpdateNeeded relies on.
		if(VersionningUtils.hasVersionChanged(currentVersion, lastVersionAvailable))
		{
			AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(act);
	        alertdialogbuilder.setTitle("Update");
	        alertdialogbuilder.setMessage("A new version is available on the app store. Please update.");
	        final boolean isNeeded =VersionningUtils.isUpdateNeeded(currentVersion, lastVersionAvailable);
	        if(!isNeeded)
	        {
	        	alertdialogbuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
	        }
	        else
	        {
	        	alertdialogbuilder.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						System.exit(0);
					}
				});
	        }
	        alertdialogbuilder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					SydetecAppUtils.openPlayStoreForApp(act);
					if(isNeeded)
					{
						System.exit(0);
					}
				}
			});
	        
	        AlertDialog dialog = alertdialogbuilder.create();
	        dialog.show();
		}
	}
}
