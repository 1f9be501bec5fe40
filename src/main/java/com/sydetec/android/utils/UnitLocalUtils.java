/*
 * Picks a measurement system from a locale's country code: US, LR and MM map to Imperial, and
 * every other code, including an empty one, maps to Metric.
 */
package com.sydetec.android.utils;

import java.util.Locale;

public class UnitLocalUtils {
    /**
     * These instances hold no data and are told apart only by identity, so callers compare them
     * with ==.
     */
    public static UnitLocalUtils Metric = new UnitLocalUtils();
    public static UnitLocalUtils Imperial = new UnitLocalUtils();

    /**
     * Resolves the system from Locale.getDefault(), the device's current locale.
     */
    public static UnitLocalUtils getDefault(Locale local){ return getFrom(Locale.getDefault());  }

    public static UnitLocalUtils getFrom(Locale local) {
        String countryCode = local.getCountry();
        return "US".equals(countryCode) ? Imperial
                : "LR".equals(countryCode) ? Imperial
                : "MM".equals(countryCode) ? Imperial
                : Metric;
    }
}
