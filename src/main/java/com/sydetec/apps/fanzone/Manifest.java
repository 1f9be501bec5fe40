/*
 * Holds the app's cloud-to-device messaging permission name as a string constant.
 */
package com.sydetec.apps.fanzone;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.sydetec.apps.fanzone.permission.C2D_MESSAGE";
    }
}
