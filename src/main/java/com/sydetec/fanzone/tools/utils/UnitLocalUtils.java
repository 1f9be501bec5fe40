/*
 * Maps a locale's country to one of two shared instances that stand for the imperial or metric
 * unit system, which callers compare by identity.
 */
package com.sydetec.fanzone.tools.utils;

import java.util.Locale;

public class UnitLocalUtils {
    public static UnitLocalUtils Imperial = new UnitLocalUtils();
    public static UnitLocalUtils Metric = new UnitLocalUtils();

    public static UnitLocalUtils getDefault(Locale locale){
        return UnitLocalUtils.getFrom(Locale.getDefault());
    }

    /**
     * US, LR and MM give Imperial; every other code, including an empty one, gives Metric.
     */
    public static UnitLocalUtils getFrom(Locale locale){
        String countryName = locale.getCountry();
        return ( "US".equals(countryName) ?
                    UnitLocalUtils.Imperial :
                        "LR".equals(countryName) ?
                            UnitLocalUtils.Imperial :
                                "MM".equals(countryName) ? UnitLocalUtils.Imperial : UnitLocalUtils.Metric);
    }
}
