package com.sydetec.android.sdk.client;

import android.net.Uri;

import com.sydetec.android.sdk.client.base.ClientCallback;
import com.sydetec.android.sdk.client.error.MissingParameterError;
import com.sydetec.android.sdk.internal.client.base.NetworkClient;
import com.sydetec.android.sdk.model.Achievement;

import java.util.List;

/**
 * The <code>AchievementClient</code> class is the class to communicate with the {@link Achievement} part of the API.
 */
public class AchievementClient extends ModelClient {

    // CONSTRUCTOR

    public AchievementClient() {
        this(new NetworkClient());
    }

    /**
     * Lets a caller in this package supply the NetworkClient. The public constructor always
     * creates a new one.
     */
    AchievementClient(NetworkClient networkClient) {
        super(networkClient);
    }

    /**
     * Get the achievements with the tags specified.
     *
     * <p>
     * This call will get a list of achievements that will be matched against the specified tags
     * </p>
     *
     * @param tag the tag to find achievements against
     * @param callback the callback when the network call is done
     */
    public void getAchievementsForTag(String tag, final ClientCallback<List<Achievement>> callback) {
        // A null tag is reported through the callback instead of being thrown. With no callback
        // the call is skipped silently. An empty tag is still sent.
        if (tag == null) {
            if (callback != null) {
                callback.onError(new MissingParameterError(AchievementClient.class, "String tag"));
            }
            return;
        }
        // The tag is placed into the query string exactly as passed.
        final Uri uri = NetworkClient.buildFullUri("/achievements/?tags=" + tag);
        // The callback is not wrapped, so it receives the whole list. It may be null at this
        // point.
        networkClient.getPath(uri, "Achievement", callback);
    }
}
