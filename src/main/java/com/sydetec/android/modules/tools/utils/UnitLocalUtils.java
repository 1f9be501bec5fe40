/*
 * Chooses Imperial for country codes US, LR and MM, and Metric for any other code, including an
 * empty one; the two instances carry no data, so only their identity tells them apart.
 */
package com.sydetec.android.modules.tools.utils;

import java.util.Locale;

public class UnitLocalUtils {

	public static UnitLocalUtils Imperial = new UnitLocalUtils();
	public static UnitLocalUtils Metric = new UnitLocalUtils();
	
	public static UnitLocalUtils getDefault(Locale l) {
		// Uses Locale.getDefault(), not the argument.
		return getFrom(Locale.getDefault());
	}
	
	public static UnitLocalUtils getFrom(Locale locale) {
		String countryCode = locale.getCountry();
		
		return (countryCode.equals(Locale.US.getCountry()))
			? Imperial 
			: ("LR".equals(countryCode)) ? Imperial : ("MM".equals(countryCode)) ? Imperial : Metric;
	}
	
}
