/*
 * Wraps a twitter4j client so an Android app can sign a user in to Twitter through an in-app web
 * dialog, keep the access token through TwitterSession, and post, favorite or retweet on
 * background threads. The constructor restores any stored token. When no token is held, each
 * action first calls authorize, which fetches a request token and opens the login dialog on the UI
 * thread. When the dialog completes, processToken exchanges the verifier for an access token,
 * stores it and calls loginCallback.onSuccess, which starts the deferred action thread. The
 * client, loginCallback, accessToken and progressDialog are shared between the caller's thread and
 * these worker threads.
 */
package com.sydetec.android.sdk.remote.twitter;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.Window;

import com.sydetec.android.sdk.SydetecUtils;
import com.sydetec.android.sdk.R;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TwitterHelper {
    public static final String OAUTH_CALLBACK_SCHEME = "http";
    public static final String OAUTH_CALLBACK_HOST = "twitterauth.example";
    /**
     * CALLBACK_URL is built from the scheme and host constants and is passed to TwitterDialog
     * together with the authorization URL.
     */
    public static final String CALLBACK_URL = OAUTH_CALLBACK_SCHEME + "://" + OAUTH_CALLBACK_HOST;
    /**
     * A single client holds the consumer credentials and, once known, the access token. Every
     * worker thread calls it.
     */
    private Twitter twitter;
    /**
     * Set by authorize's worker thread and read only there to build the authorization URL.
     */
    private RequestToken requestToken;
    /**
     * Callback from the most recent authorize call. processToken and the dialog listener report to
     * it, so a later authorize call replaces the one that will be notified.
     */
    private TwitterHelperLoginCallback loginCallback = null;

    private ProgressDialog progressDialog;
    private AccessToken accessToken;
    /**
     * Persists the access token and username, so a new helper can start already signed in.
     */
    private TwitterSession session;
    private Context context;

    public TwitterHelper(Context context) {
        this.context = context;
        // Consumer key and secret come from string resources, so every instance uses the same app
        // credentials.
        String consumerKey = context.getResources().getString(R.string.kw_twitter_consumer_key);
        String secretKey = context.getResources().getString(R.string.kw_twitter_consumer_secret_key);

        twitter = new TwitterFactory().getInstance();
        session = new TwitterSession(context);
        progressDialog = new ProgressDialog(context);
        // Window features must be requested before the dialog is first shown, which happens later
        // in authorize or processToken.
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        twitter.setOAuthConsumer(consumerKey, secretKey);
        // A null token from the session means the user is signed out, and the first action will go
        // through authorize.
        accessToken = session.getAccessToken();
        configureToken();
    }

    protected Context getContext() {
        return this.context;
    }

    /**
     * Does nothing when accessToken is null, so the client keeps whatever token it already had.
     */
    private void configureToken() {
        if (accessToken != null) {
            twitter.setOAuthAccessToken(accessToken);
        }
    }

    public boolean hasAccessToken() {
        return accessToken != null;
    }

    /**
     * Clears the stored token, the field and the client's token together. It does nothing when no
     * token is held in memory.
     */
    public void resetAccessToken() {
        if (accessToken != null) {
            session.resetAccessToken();
            accessToken = null;
            twitter.setOAuthAccessToken(null);
        }
    }

    public String getUsername() {
        return session.getUsername();
    }

    /**
     * The worker thread is built up front. It starts at once when a token exists, or after
     * authorize reports success. Callback methods run on the worker thread, and failures pass on
     * the TwitterException message.
     */
    public void updateStatus(final String status, final TwitterHelperTweetCallback callback) {
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Status returnedStatus = null;
                try {
                    returnedStatus = twitter.updateStatus(status);
                    if (callback != null) {
                        callback.onSuccess(returnedStatus.getId());
                    }

                } catch (TwitterException e) {
                    if (callback != null) {
                        callback.onError(e.getMessage());
                    }
                }
            }
        });

        if (hasAccessToken()) {
            thread.start();
        } else {
            // On the deferred path, a cancellation or login error is passed through to the tweet
            // callback and the worker thread is never started.
            authorize(new TwitterHelperLoginCallback() {
                @Override
                public void onSuccess() {
                    thread.start();
                }

                @Override
                public void onCancelled() {
                    if (callback != null) {
                        callback.onCancelled();
                    }
                }

                @Override
                public void onError(String message) {
                    if (callback != null) {
                        callback.onError(message);
                    }
                }
            });
        }
    }

    /**
     * unfavorite true calls destroyFavorite, and false calls createFavorite. Success reports the
     * id of the returned status.
     */
    public void favoriteTweet(final long tweetId, final boolean unfavorite, final TwitterHelperTweetCallback callback) {
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Status returnedStatus = null;
                try {
                    if (unfavorite) {
                        returnedStatus = twitter.destroyFavorite(tweetId);
                    } else {
                        returnedStatus = twitter.createFavorite(tweetId);
                    }

                    if (callback != null) {
                        callback.onSuccess(returnedStatus.getId());
                    }

                } catch (TwitterException e) {
                    // After a failure the tweet is re-read. If its favorited flag already matches
                    // the requested state, the call counts as success. For example, if a favorite
                    // request throws but showStatus reports isFavorited true, then true == !false
                    // and onSuccess receives the tweet id.
                    try {
                        Status status = twitter.showStatus(tweetId);

                        if (status != null && status.isFavorited() == !unfavorite) {
                            if (callback != null) {
                                callback.onSuccess(status.getId());
                            }
                            return;
                        }
                    } catch (TwitterException ex) {
                        /** must have failed so fall through to calling error on callback */
                    }
                    // The error reported is the original request's message, not the message from
                    // the showStatus lookup.
                    if (callback != null) {
                        callback.onError(e.getMessage());
                    }
                }
            }
        });


        if (hasAccessToken()) {
            thread.start();
        } else {
            authorize(new TwitterHelperLoginCallback() {
                @Override
                public void onSuccess() {
                    thread.start();
                }

                @Override
                public void onCancelled() {
                    if (callback != null) {
                        callback.onCancelled();
                    }
                }

                @Override
                public void onError(String message) {
                    if (callback != null) {
                        callback.onError(message);
                    }
                }
            });
        }
    }

    public void favoriteTweet(final long tweetId, final TwitterHelperTweetCallback callback) {
        favoriteTweet(tweetId, false, callback);
    }

    public void unfavoriteTweet(final long tweetId, final TwitterHelperTweetCallback callback) {
        favoriteTweet(tweetId, true, callback);
    }

    public void retweetTweet(final long tweetId, final TwitterHelperTweetCallback callback) {
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Status returnedStatus = null;
                try {
                    returnedStatus = twitter.retweetStatus(tweetId);
                    if (callback != null) {
                        callback.onSuccess(returnedStatus.getId());
                    }

                } catch (TwitterException e) {
                    // Only an HTTP 403 triggers a check of whether the current user has already
                    // retweeted. Success then carries the id of the original tweet from
                    // showStatus, not a retweet id. Any other status code goes straight to
                    // onError.
                    if (e.getStatusCode() == 403) {
                        try {
                            Status status = twitter.showStatus(tweetId);

                            if (status != null && status.isRetweetedByMe()) {
                                if (callback != null) {
                                    callback.onSuccess(status.getId());
                                }
                                return;
                            }
                        } catch (TwitterException ex) {
                            /** must have failed so fall through to calling error on callback */
                        }
                    }

                    if (callback != null) {
                        callback.onError(e.getMessage());
                    }
                }
            }
        });

        if (hasAccessToken()) {
            thread.start();
        } else {
            authorize(new TwitterHelperLoginCallback() {
                @Override
                public void onSuccess() {
                    thread.start();
                }

                @Override
                public void onCancelled() {
                    if (callback != null) {
                        callback.onCancelled();
                    }
                }

                @Override
                public void onError(String message) {
                    if (callback != null) {
                        callback.onError(message);
                    }
                }
            });
        }
    }

	/**
	 * Only the callback assignment and the dialog show run under the lock on this. The network
	 * request runs on a new thread outside it. The progress dialog is shown on the caller's
	 * thread.
	 */
	public void authorize(TwitterHelperLoginCallback callback) {
        synchronized (this) {
            this.loginCallback = callback;

            progressDialog.setMessage("Initializing ...");
            progressDialog.show();

            new Thread() {
                @Override
                public void run() {
                    String url = null;
                    try {
                        // Leaves the client with a pending request token, which processToken's
                        // getOAuthAccessToken call completes.
                        requestToken = twitter.getOAuthRequestToken();
                        url = requestToken.getAuthorizationURL();

                        Log.d("SYDETEC_TWITTER", "Authorization URL: " + url);
                        showLoginDialog(url);
                    } catch (Exception e) {
                        progressDialog.dismiss();
                        if (loginCallback != null) {
                            String message = getContext().getString(R.string.kw_twitter_auth_error_message);
                            loginCallback.onError(message);
                        }
                    }
                };
            }.start();
        }
	}

    /**
     * Called by the login dialog with the redirect URL. It extracts the verifier, exchanges it for
     * an access token, applies that token to the client and verifies credentials to get the user's
     * name.
     */
    public void processToken(final String callbackUrl) {
        progressDialog.setMessage("Finalizing ...");
        progressDialog.show();

        new Thread() {
            @Override
            public void run() {
                try {
                    String oauthVerifier = getVerifier(callbackUrl);
                    accessToken = twitter.getOAuthAccessToken(oauthVerifier);
                    configureToken();

                    User user = twitter.verifyCredentials();

                    // The token is persisted together with the name returned by verifyCredentials.
                    session.storeAccessToken(accessToken, user.getName());

                    if (loginCallback != null) {
                        // For a deferred action, this call starts its worker thread. The callback
                        // runs before the progress dialog is dismissed.
                        loginCallback.onSuccess();
                    } else {
                        Log.d("TwitterHelper", "Completed twitter authentication!");
                    }

                    progressDialog.dismiss();
                } catch (Exception e) {
                    if (loginCallback != null) {
                        String message = getContext().getString(R.string.kw_twitter_auth_error_message);
                        loginCallback.onError(message);
                    } else {
                        Log.d("TwitterHelper", "Error getting access token");
                    }

                    e.printStackTrace();
                    progressDialog.dismiss();
                }
            }
        }.start();
    }

    /**
     * Splits the URL query on & and then =, URL-decodes names and values, and returns the first
     * oauth_verifier value. For example, a query of oauth_token=abc&oauth_verifier=xyz yields xyz.
     * It returns an empty string when the parameter is absent or the URL is malformed.
     */
    private String getVerifier(String callbackUrl) {
        String verifier = "";

        try {
            URL url = new URL(callbackUrl);
            String query = url.getQuery();

            String array[] = query.split("&");

            for (String parameter : array) {
                String v[] = parameter.split("=");

                if (URLDecoder.decode(v[0], "UTF-8").equals("oauth_verifier")) {
                    verifier = URLDecoder.decode(v[1], "UTF-8");
                    break;
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return verifier;
    }

    /**
     * Called from authorize's worker thread, so creating the dialog is posted to the UI thread.
     * Completion hands the redirect URL to processToken. A dialog error dismisses progress and is
     * reported as a cancellation, not an error.
     */
    private void showLoginDialog(String url) {
        final TwitterDialog.TwitterDialogListener listener = new TwitterDialog.TwitterDialogListener() {
            @Override
            public void onComplete(String value) {
                processToken(value);
            }

            @Override
            public void onError(String value) {
                progressDialog.dismiss();

                if (loginCallback != null) {
                    loginCallback.onCancelled();
                }
            }
        };

        final String twitterUrl = url;

        SydetecUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                new TwitterDialog(context, twitterUrl, listener, CALLBACK_URL).show();
            }
        });

	}

    public interface TwitterHelperLoginCallback {
        public void onCancelled();
        public void onSuccess();
        public void onError(String error);
    }

    /**
     * statusId is the id of the status Twitter returned, or the id of the re-read tweet on the
     * recovery paths.
     */
    public interface TwitterHelperTweetCallback {
        public void onCancelled();
        public void onSuccess(long statusId);
        public void onError(String error);
    }

}
