package com.sydetec.android.templates;

import com.sydetec.android.components.sharing.SharingInfo;

import java.util.ArrayList;

/**
 * Holds one optional delegate that receives every share request made from templates.
 */
public class SocialHub {
    private SocialHubDelegate delegate;

    private SocialHub() {
    
    }

    public static SocialHub getInstance() {
        return SocialHubHolder.INSTANCE;
    }

    public SocialHubDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(SocialHubDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Wraps the single service in a one-element list so both overloads reach the delegate the same
     * way.
     */
    public static void share(SharingService service, SharingSource sourceTemplate, SharingInfo sharingInfo) {
        ArrayList<SharingService> services = new ArrayList<SharingService>();
        services.add(service);
        SocialHub.share(services, sourceTemplate, sharingInfo);
    }

    /**
     * With no delegate set, the request is dropped silently. Nothing is queued for a delegate set
     * later.
     */
    public static void share(ArrayList<SharingService> services, SharingSource sourceTemplate, SharingInfo sharingInfo) {
        if(getInstance().delegate != null) {
            getInstance().delegate.share(services, sourceTemplate, sharingInfo);
        }
    }

    /**
     * Receiver for share() actions called directly from a template
     */
    public interface SocialHubDelegate {
        void share(ArrayList<SharingService> services, SharingSource sourceTemplate, SharingInfo sharingInfo);
    }

    public enum SharingService {
        Facebook,
        Twitter
    }

    public enum SharingSource {
        QuestionAnsweredCorrectly,
        CaughtBadge,
        YourPick,
        LevelUp,
        EventVictory,
        RatingAnswered,
        Achievement
    }

    /**
     * Singleton instance
     */
    private static class SocialHubHolder {
        /**
         * The holder class is initialized on the first getInstance() call, so the instance is
         * created lazily and only once.
         */
        public static final SocialHub INSTANCE = new SocialHub();
    }
}
