/*
 * Callbacks that UrlRedirectionWorker invokes, one per destination it resolves from a link.
 */
package com.sydetec.fanzone.tools.listener;

import android.net.Uri;

public interface IUrlRedirectionListener {
    void redirectionToRewards();

    void redirectionToReward(String rewardId);

    void redirectionToEvent(String eventId);

    void redirectionToAR();

    void redirectionToBrowser(Uri uri);


}
