/*
 * Stand-in for Google Play services' AdvertisingIdClient, answering for the device's Play services
 * app: the advertising id set with setStandInInfo, or by default a stable id made from the package
 * name, with ad tracking not limited. When GooglePlayServicesUtil's stand-in availability is not
 * SUCCESS it throws GooglePlayServicesRepairableException (a code the user can fix) or
 * GooglePlayServicesNotAvailableException.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class AdvertisingIdClient {

    public static final class Info {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        public Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }

    private static volatile Info heldInfo;

    private AdvertisingIdClient() {
    }

    /** Sets the answer of getAdvertisingIdInfo; null goes back to the default id. */
    public static void setStandInInfo(Info info) {
        heldInfo = info;
    }

    /**
     * No check of the calling thread here; the Play services client throws IllegalStateException
     * when called on the main thread.
     */
    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        int availability = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (availability != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(availability)) {
                throw new GooglePlayServicesRepairableException(availability, "Google Play services is not usable (code " + availability + ")");
            }
            throw new GooglePlayServicesNotAvailableException(availability);
        }
        Info info = heldInfo;
        if (info != null) {
            return info;
        }
        // Each package gets its own id, where the real id is one per device, shared by all apps.
        String id = UUID.nameUUIDFromBytes(("standin-advertising-id:" + context.getPackageName()).getBytes(StandardCharsets.UTF_8)).toString();
        return new Info(id, false);
    }
}
