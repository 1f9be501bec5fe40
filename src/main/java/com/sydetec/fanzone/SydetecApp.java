/*
 * Sets up process-wide state when the application starts. It loads three custom typefaces into
 * static fields and registers the Google Analytics worker. It then selects the live environment
 * and starts the module with the client id and secret. Next it registers a local log-in receiver,
 * a social-sharing listener that always opens the Facebook sharing screen, and crash reporting. On
 * termination it closes the shared database.
 */
package com.sydetec.fanzone;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.sydetec.android.components.sharing.SharingInfo;
import com.sydetec.android.modules.SydetecModule;
import com.sydetec.android.modules.SydetecModuleSocialListener;
import com.sydetec.android.sdk.Sydetec;
import com.sydetec.android.sdk.analytics.base.Analytics;
import com.sydetec.android.sdk.application.base.SydetecApplication;
import com.sydetec.android.sdk.receiver.UserLoginReceiver;
import com.sydetec.android.templates.SocialHub;
import com.sydetec.apps.fanzone.R;
import com.sydetec.fanzone.analytics.GoogleAnalyticsWorker;
import com.sydetec.fanzone.social.FacebookSharingActivity;
import com.sydetec.fanzone.tools.utils.SydetecAppUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

/**
 * Overriding the application class to customize it to our needs
 */
public class SydetecApp extends SydetecApplication {

    protected static final String TAG = SydetecApp.class.getSimpleName();

    public static String INTENT_KEY_ACTION_LOG_IN = "com.sydetec.app.ACTION_LOGIN";
    public static String INTENT_KEY_ACTION_LOG_OUT = "com.sydetec.app.ACTION_LOGOUT";

    public static final String FONT_FOLDER = "Fonts";
    /**
     * When set to true, onCreate logs a Base64 SHA digest of each signing certificate.
     */
    private static boolean PRINT_KEY_HASH = false;

    /**
     * Called when the application is created. Sets up fonts, analytics, the Sydetec module and crash reporting.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "Current os version is " + Build.VERSION.SDK_INT);

        // Fonts are loaded first, so screens created later find the static Fonts fields already
        // filled.
        initializeTypefaces();
        // Analytics calls made through the shared Analytics instance can reach this worker from
        // here on.
        Analytics.getInstance().registerAnalyticsWorker(new GoogleAnalyticsWorker(this));

        // Next we can set the current environment, then start the module

        Sydetec.getSharedInstance().setCurrentEnvironment(Sydetec.Environment.LIVE);
        // Started after the environment is set, so the module runs against the live setting.
        SydetecModule.start(this, getString(R.string.client_id), getString(R.string.client_secret), null);
        // Every log-in sends the SDK's local log-in broadcast; it registers the GCM token.
        LocalBroadcastManager.getInstance(this).registerReceiver(new com.sydetec.fanzone.receivers.UserLoginReceiver(), new IntentFilter(UserLoginReceiver.USER_LOGIN_FILTER));

        ArrayList<SocialHub.SharingService> sharingServices = new ArrayList<SocialHub.SharingService>(1);
        sharingServices.add(SocialHub.SharingService.Facebook);
        // Whatever services the module requests, the share goes to the Facebook sharing screen.
        // That screen is started from the activity that asked for it, with the sharing text and
        // artwork and a null third value.
        SydetecModuleSocialListener sydetecModuleSocialListener = new SydetecModuleSocialListener() {
            @Override
            public void onSydetecModuleSocialShare(ArrayList<SocialHub.SharingService> sharingServices, SocialHub.SharingSource source,
                    SharingInfo sharingInfo) {
                Intent socialActivity = FacebookSharingActivity.buildSharingIntent(sharingInfo.getCallingActivity(), sharingInfo.getSharingText(),
                        null, sharingInfo.getSharingArtwork());
                sharingInfo.getCallingActivity().startActivity(socialActivity);
            }
        };

        SydetecModule.setSydetecModuleSocialListener(sydetecModuleSocialListener);
        Crashlytics.start(this);
        // Each signature is hashed separately, so one line is logged per signing certificate;
        // lookup and digest exceptions are caught and ignored, and startup continues.
        if (PRINT_KEY_HASH) {
            try {
                PackageInfo info = getPackageManager().getPackageInfo(getPackageName(),
                        PackageManager.GET_SIGNATURES);
                for (Signature signature : info.signatures) {
                    MessageDigest md = MessageDigest.getInstance("SHA");
                    md.update(signature.toByteArray());
                    Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
                }
            } catch (PackageManager.NameNotFoundException
                    e) {
            } catch (NoSuchAlgorithmException
                    e) {
            }
        }
    }

    /**
     * Initialize all the custom {@link Typeface} you might want to use during the application life time.
     */
    protected void initializeTypefaces() {
        // Each typeface is read from a raw resource through the Fonts folder; until this runs, the
        // Fonts fields are null.
        Fonts.DIGITAL = SydetecAppUtils.getTypefaceFromResource(R.raw.digital_7, this, FONT_FOLDER);
        Fonts.SOHO = SydetecAppUtils.getTypefaceFromResource(R.raw.soho_std_heavy_italic, this, FONT_FOLDER);
        Fonts.BEBASNEUE = SydetecAppUtils.getTypefaceFromResource(R.raw.bebasneue, this, FONT_FOLDER);
    }

    @Override
    public void onTerminate() {
        // The database is closed before the superclass shuts down; Android calls onTerminate only
        // in emulated processes, not on production devices.
        Sydetec.getSharedInstance().closeDatabase();
        super.onTerminate();
    }

    /**
     * Static holders for typefaces shared across the app, filled by initializeTypefaces.
     */
    public static class Fonts {
        public static Typeface DIGITAL;
        public static Typeface SOHO;
        public static Typeface BEBASNEUE;
    }
}
