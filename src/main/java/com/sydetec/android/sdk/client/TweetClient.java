package com.sydetec.android.sdk.client;

import android.net.Uri;
import android.util.Log;

import com.sydetec.android.sdk.SydetecUtils;
import com.sydetec.android.sdk.client.base.ClientCallback;
import com.sydetec.android.sdk.client.base.ClientError;
import com.sydetec.android.sdk.client.error.MissingParameterError;
import com.sydetec.android.sdk.internal.client.base.NetworkClient;
import com.sydetec.android.sdk.model.Event;
import com.sydetec.android.sdk.model.Tweet;

import java.util.ArrayList;
import java.util.List;

/**
 * The TweetClient provides a set of functions designed to interact with tweets & tweet streams
 * 
 */
public class TweetClient
        extends ModelClient {

    /**
     * Log tag for the wrapper's warning about repeated event objects in one response.
     */
    private static final String TAG = TweetClient.class.getSimpleName();

    /**
     * Creates the tweet client
     */
    public TweetClient() {
        // The default constructor uses a fresh NetworkClient; the package-private constructor lets
        // another client be supplied.
        this(new NetworkClient());
    }

    /**
     * Initializes tweet client and bind it to the specified network client.
     * 
     * @param client client to work with
     */
    TweetClient(final NetworkClient client) {
        super(client);
    }

    /**
     * Fetches the tweets for an event.
     * 
     * @param event the event whose tweets have to be fetched
     * @param callback the callback to trigger once the timeline is fetched
     */
    public void getTweetsForEvent(final Event event, final ClientCallback<TimelineTweetResult> callback) {
        // A null sinceTweet sends the request without since_epoch_id and with forward=False.
        getTweetsForEvent(event, null, callback);
    }

    /**
     * Fetches the tweets for an event that were tweeted after a specified tweet.
     * 
     * @param event the event whose tweets have to be fetched
     * @param sinceTweet the tweet after which the new tweets have to be fetched
     * @param callback the callback to trigger once the timeline is fetched
     */
    public void getTweetsForEvent(final Event event,
                                  final Tweet sinceTweet,
                                  final ClientCallback<TimelineTweetResult> callback) {
        // A null event leaves eventId null, so the check below reports a missing parameter instead
        // of throwing.
        String eventId = null;
        if (event != null) {
            eventId = event.getIdentifier();
        }

        String sinceTweetId = null;
        if (sinceTweet != null) {
            // The anchor tweet is identified by its epoch id, not by its identifier.
            sinceTweetId = sinceTweet.getEpochId();
        }

        // Validating the parameters
        if (SydetecUtils.containsNullOrEmpty(eventId)) {
            // The error goes through callErrorCallback and no network request is made.
            this.callErrorCallback(callback, new MissingParameterError(TweetClient.class, "String eventId"));
            return;
        } else {
            // Building the Uri
            Uri uri = NetworkClient.buildFullUri("/events/" + eventId + "/tweets", false);
            if (!SydetecUtils.containsNullOrEmpty(sinceTweetId)) {
                // With an anchor tweet only tweets after it are requested (forward=True); without
                // one, forward=False.
                uri = uri.buildUpon().appendQueryParameter("since_epoch_id", "" + sinceTweetId)
                         .appendQueryParameter("forward", "True").build();
            } else {
                uri = uri.buildUpon().appendQueryParameter("forward", "False").build();
            }

            // Calling the network
            this.networkClient.getPath(uri,
                                       "Tweet",
                                       new TimelineTweetClientCallbackWrapper(new ClientCallback<TimelineTweetResult>() {

                                           @Override
                                           public void onSuccess(final TimelineTweetResult result) {
                                               // The caller's callback is invoked directly here, so
                                               // it must be non-null for a successful response.
                                               callback.onSuccess(result);
                                           }

                                           @Override
                                           public void onError(final ClientError error) {
                                               // Network errors take the same callErrorCallback
                                               // path as the validation failure above.
                                               TweetClient.this.callErrorCallback(callback, error);
                                           }
                                       }));
        }
    }

    /**
     * A wrapper class that makes the server response instance into a timeline tweet result.
     * 
     */
    static final class TimelineTweetClientCallbackWrapper
            implements ClientCallback<List<Object>> {

        /**
         * With a null callback both outcomes are silently dropped.
         */
        private final ClientCallback<TimelineTweetResult> callback;

        /**
         * Instantiates a new timeline tweet client callback wrapper.
         * 
         * @param callback the callback to trigger once the processing is complete
         */
        TimelineTweetClientCallbackWrapper(final ClientCallback<TimelineTweetResult> callback) {
            this.callback = callback;
        }

        /**
         * Upon success, parses the results for an event and a list of tweets. If no event is
         * found, the event of the result is null. If there are multiple events, the last one is
         * kept.
         */
        @Override
        public void onSuccess(final List<Object> result) {
            // A null list counts as a failure and is reported with a bare ClientError.
            if (result == null) {
                if (this.callback != null) {
                    this.callback.onError(new ClientError());
                }
            } else {
                // Sized to the input, but nulls and objects that are neither Tweet nor Event are
                // skipped, so the list may end up shorter.
                final List<Tweet> timelineTweets = new ArrayList<Tweet>(result.size());
                Event event = null;
                for (final Object res : result) {
                    if (res != null) {
                        if (res instanceof Tweet) {
                            timelineTweets.add((Tweet)res);
                        } else if (res instanceof Event) {
                            // A repeated event is only logged; the later one replaces the earlier
                            // one.
                            if (event != null) {
                                Log.w(TAG, "There were multiple event objects returned in the timeline");
                            }
                            event = (Event)res;
                        }
                    }
                }

                if (this.callback != null) {
                    // A list with no tweets still succeeds, with an empty tweets list and possibly
                    // a null event.
                    this.callback.onSuccess(new TimelineTweetResult(event, timelineTweets));
                }
            }
        }

        /**
         * Forwards the error to the callback.
         */
        @Override
        public void onError(final ClientError error) {
            if (this.callback != null) {
                this.callback.onError(error);
            }
        }
    }

    /**
     * The TimelineTweetResult gives a structure to hold the result of a single timeline tweet
     * query. The event contains details about the event that was queried (which the user might want
     * to have). The tweets contain the list of tweets from the timeline in the requested time
     * window.
     * 
     */
    public static final class TimelineTweetResult {
        /**
         * Null when the response held no event object.
         */
        public final Event event;

        /**
         * Not final, so the list can be replaced after construction.
         */
        public List<Tweet> tweets;

        /**
         * Instantiates a new timeline tweet result.
         * 
         * @param event the event associated to the tweets
         * @param tweets the list of tweets that were in the event
         */
        public TimelineTweetResult(final Event event, final List<Tweet> tweets) {
            super();

            this.event = event;
            this.tweets = tweets;
        }

        /**
         * Checks if this TimelineTweetResult is equal to another TimelineTweetResult
         */
        @Override
        public boolean equals(final Object obj) {
            // Two results match when their events are both null or equal, and their tweet lists
            // are both null or equal by List.equals, which depends on order.
            if ((obj != null) && (obj instanceof TimelineTweetResult)) {
                final TimelineTweetResult other = (TimelineTweetResult)obj;

                // Comparison starts from this side: a null event or list here against a non-null
                // one on the other side returns false.
                if ((this.event == null) && (other.event == null)) {
                    if ((this.tweets == null) && (other.tweets == null)) {
                        return true;
                    } else if (this.tweets != null) {
                        return this.tweets.equals(other.tweets);
                    }
                } else if (this.event != null) {
                    if (this.event.equals(other.event)) {
                        if ((this.tweets == null) && (other.tweets == null)) {
                            return true;
                        } else if (this.tweets != null) {
                            return this.tweets.equals(other.tweets);
                        }
                    }
                }
            }

            return false;
        }
    }
}
