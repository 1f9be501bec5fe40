/*
 * Parses a URL string and routes it to one IUrlRedirectionListener callback. A URI whose scheme
 * starts with the sydetec prefix is dispatched by its host prefix to rewards, events or AR, and
 * any other URI goes to the browser callback. The listener given at construction is the only
 * state. A separate method logs a lobby event click to analytics with the event id and title.
 */
package com.sydetec.fanzone.tools.listener;

import android.net.Uri;
import android.util.Log;

import com.sydetec.android.sdk.analytics.base.Analytics;

import java.util.HashMap;
import java.util.Map;

public class UrlRedirectionWorker {

    public static final String SYDETEC_SCHEME = "sydetec";
    public static final String REDIRECT_TO_REWARD = "rewards";
    public static final String REDIRECT_TO_EVENT = "events";
    public static final String REDIRECT_TO_AR = "ar";

    private IUrlRedirectionListener listener;

    public UrlRedirectionWorker(IUrlRedirectionListener pListener) {
        this.listener = pListener;
    }

    public void redirectionToThis(String url) {
        // Null, empty or whitespace-only input returns at once, so no callback fires.
        if (url == null || url.trim().length() == 0) {
            return;
        }

        final Uri uri = Uri.parse(url);
        Log.i("debug", "url : " + uri.getScheme()+" ; url host:"+uri.getHost());

        if (uri != null) {

            // Any non-null scheme that starts with "sydetec" is handled in the app. Every other
            // URI, including one with no scheme, is passed to the browser.
            if( uri.getScheme() != null && uri.getScheme().startsWith(SYDETEC_SCHEME) ) {

                // Hosts are matched by prefix in the order rewards, events, ar, so a host such as
                // rewardsX still counts as rewards.
                if (uri.getHost().startsWith(REDIRECT_TO_REWARD)) {

                    // extract reward id
                    final String rewardId = uri.getLastPathSegment();
                    if ( rewardId != null && rewardId.trim().length() > 0 ) {
                        listener.redirectionToReward(rewardId);
                    } else {
                        listener.redirectionToRewards();
                    }

                } else if (uri.getHost().startsWith(REDIRECT_TO_EVENT)) {

                    // extract event id

                    final String eventId = uri.getLastPathSegment();
                    // Unlike rewards, an events link without an id fires no callback at all.
                    if ( eventId != null && eventId.trim().length() > 0 ) {
                        listener.redirectionToEvent(eventId);
                    }
                }else if (uri.getHost().startsWith(REDIRECT_TO_AR)){
                    listener.redirectionToAR();
                }

                Log.i("debug", "uri host:"+uri.getHost());
            } else {
                listener.redirectionToBrowser(uri);
            }
        }
    }

    public void sendAnalyticsForEvent(String eventId, String title) {
        Map<String, String> info = new HashMap<String, String>();
        info.put("id", eventId);
        info.put("title", title);
        Analytics.getInstance().logEvent("lobby.event", "click", info);
    }



}
