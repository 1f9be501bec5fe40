/*
 * Renders one tweet as a timeline cell. The constructor inflates the layout, caches its child
 * views and wires three click listeners, then updateView fills the text, counters, icons and
 * images from the tweet of the bound timeline object. The attached picture is found by trying
 * candidate media one at a time through loadNextPossiblePictureURL, whose load callbacks move to
 * the next candidate on failure and record the first success on the tweet, so later binds skip the
 * search. Retweet and favorite taps call TwitterHelper, update the tweet on success and redraw on
 * the UI thread. Failures go through showAlert, which only shows a dialog while the view is
 * attached.
 */
package com.sydetec.android.templates.event.timeline.tweet;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sydetec.android.components.text.KwTextView;
import com.sydetec.android.sdk.SydetecUtils;
import com.sydetec.android.sdk.managers.PictureManager;
import com.sydetec.android.sdk.managers.PictureManagerListener;
import com.sydetec.android.sdk.model.Tweet;
import com.sydetec.android.sdk.model.TweetMedia;
import com.sydetec.android.sdk.remote.twitter.TwitterHelper;
import com.sydetec.android.templates.R;
import com.sydetec.android.templates.event.timeline.KWTimelineCellView;
import com.sydetec.android.templates.event.timeline.KWTimelineObjectInterface;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class KWTimelineTweetCellView extends KWTimelineCellView {

	private KwTextView tweetTime;
	private ImageView profileImage;
	private KwTextView fullName;
	private KwTextView screenName;
	private KwTextView tweetText;
	
    private ImageView retweetIcon;
    private KwTextView retweetCount;
    private ImageView favoriteIcon;
    private KwTextView favoriteCount;
    
    private RelativeLayout pictureView;
    private ImageButton pictureButton;
    private ImageView picturePlayImage;

    /**
     * Queue of the tweet's media that have an image URL and have not yet been tried. Null means
     * the queue has not been built for the current timeline object, which lets updateView build it
     * only once per bind.
     */
    private List<TweetMedia> mediaWithImages;
    /**
     * Media whose image is loading or shown. Load callbacks compare against it to ignore results
     * for media the cell has moved past, and the picture tap opens it.
     */
    private TweetMedia currentTweetMedia;

    /**
     * Kept in step with the window attach and detach callbacks, so showAlert can skip dialogs for
     * a cell that is no longer on screen.
     */
    private boolean attachedToWindow;

	public KWTimelineTweetCellView(Context context, KWTimelineObjectInterface timelineObject) {
        super(context, timelineObject);

        inflate(context, R.layout.kw_timeline_tweet_cell_view, this);

        tweetTime = (KwTextView)findViewById(R.id.kw_timeline_tweet_time);
        profileImage = (ImageView)findViewById(R.id.kw_timeline_tweet_profile_image);
        fullName = (KwTextView)findViewById(R.id.kw_timeline_tweet_fullName_textview);
        screenName = (KwTextView)findViewById(R.id.kw_timeline_tweet_screenName_textview);
        tweetText = (KwTextView)findViewById(R.id.kw_timeline_tweet_text_textView);
        retweetIcon = (ImageView)findViewById(R.id.kw_timeline_tweet_retweet_icon);
        retweetCount = (KwTextView)findViewById(R.id.kw_timeline_tweet_retweet_count);
        favoriteIcon = (ImageView)findViewById(R.id.kw_timeline_tweet_favorite_icon);
        favoriteCount = (KwTextView)findViewById(R.id.kw_timeline_tweet_favorite_count);
        
        Button retweetButton = (Button)findViewById(R.id.kw_timeline_tweet_retweet_button);
        retweetButton.setOnClickListener(retweetOnClickListener);
        
        Button favoriteButton = (Button)findViewById(R.id.kw_timeline_tweet_favorite_button);
        favoriteButton.setOnClickListener(favoriteOnClickListener);

        pictureView = (RelativeLayout)findViewById(R.id.kw_timeline_tweet_picture_view);
        pictureButton = (ImageButton)findViewById(R.id.kw_timeline_tweet_picture);
        pictureButton.setOnClickListener(pictureOnClickListener);
        picturePlayImage = (ImageView)findViewById(R.id.kw_timeline_tweet_picture_video_play);

        // Fills the views right away, so a newly built cell shows its tweet without a separate
        // update call.
        updateView();
	}

	@Override
	public void updateView() {
		// The cast assumes the bound object is a KWTimelineTweetObject; any other type throws
		// ClassCastException.
		Tweet tweet = ((KWTimelineTweetObject)getTimelineObject()).getTweet();

		// Time
		SimpleDateFormat justTimeFormat = new SimpleDateFormat("h:mma");
		String dateString = justTimeFormat.format(getTimelineObject().getDate());
		// With English AM/PM markers, 3:05 PM formats as 3:05PM and is shortened to 3:05p.
		dateString = dateString.replace("AM", "a").replace("PM", "p");
		tweetTime.setText(dateString);

		// User info
		fullName.setText(tweet.getFullName());
		screenName.setText(tweet.getUserName());
		tweetText.setText(tweet.getText());
		
		// Retweet
		retweetIcon.setImageResource(tweet.getUserRetweetedSafe() ? 
				R.drawable.sydetec_tweet_cell_action_retweet_highlighted : 
					R.drawable.sydetec_tweet_cell_action_retweet);
		retweetCount.setText(""+tweet.getRetweetsCountSafe());
		
		// Favorite
		favoriteIcon.setImageResource(tweet.getUserFavoritedSafe() ? 
				R.drawable.sydetec_tweet_cell_action_favorite_highlighted : 
					R.drawable.sydetec_tweet_cell_action_favorite);
		favoriteCount.setText(""+tweet.getFavoritesCountSafe());
		
		// Picture
		if (tweet.getLastGoodTweetMedia() != null) {
			// A media already known to load is shown directly, skipping the candidate queue.
			loadNextPossiblePictureURL();
		} else if (mediaWithImages == null) {
			// Runs only on the first update after a bind. The picture stays hidden until a
			// candidate loads, and only media with an image URL become candidates; later updates
			// leave a search in progress alone.
			pictureView.setVisibility(View.GONE);
			mediaWithImages = new ArrayList<TweetMedia>();
			for (TweetMedia tweetMedia : tweet.getTweetMediaList()) {
				if (tweetMedia.getImageUrl() != null) {
					mediaWithImages.add(tweetMedia);
				}
			}
			if (mediaWithImages != null && mediaWithImages.size() > 0) {
				loadNextPossiblePictureURL();
			}
		}

		// Profile Image
		PictureManager pictureManager = 
				PictureManager.builder().
				showImageForEmptyUri(android.R.color.transparent).
				showImageOnFail(android.R.color.transparent).
				build();
		
		// An empty or failed profile image URL shows a transparent color instead of a placeholder.
		pictureManager.displayImage(tweet.getProfileImageUrl(), profileImage);
	}

	@Override
	public void setTimelineObject(KWTimelineObjectInterface timelineObject) {
		// Clearing both before the superclass rebinds makes the next updateView rebuild the queue
		// for the new tweet. It also stops pending loads for the old tweet from making the picture
		// visible, since their media no longer matches currentTweetMedia.
		mediaWithImages = null;
		currentTweetMedia = null;
		super.setTimelineObject(timelineObject);
	}
    
	// Handle picture
    private void loadNextPossiblePictureURL() {
    	// Get the tweet
		final Tweet tweet = ((KWTimelineTweetObject)getTimelineObject()).getTweet();
		
    	// Use the last good media if known, otherwise take the next candidate
		if (tweet.getLastGoodTweetMedia() == null) {
	    	// Nothing is left to try, so the picture view stays hidden.
	    	if (mediaWithImages == null || mediaWithImages.size() == 0) {
	    		return;
	    	} else {
				// The head is read and removed together under the list's lock, so each candidate
				// is tried at most once.
				synchronized (mediaWithImages) {
					currentTweetMedia = mediaWithImages.get(0);
					mediaWithImages.remove(0);
				}
	    	}
		} else {
			currentTweetMedia = tweet.getLastGoodTweetMedia();
		}
		
		// Load the next picture
		if (currentTweetMedia != null) {
			// Captured so the callbacks below refer to the media this load was for, even after
			// currentTweetMedia changes.
			final TweetMedia media = currentTweetMedia;
			picturePlayImage.setVisibility(currentTweetMedia.isVideo() ? View.VISIBLE : View.GONE);
			PictureManager pictureManager = 
					PictureManager.builder().
					showImageForEmptyUri(android.R.color.transparent).
					showImageOnFail(android.R.color.transparent).
					build();
			
	    	pictureManager.displayImage(currentTweetMedia.getImageUrl(), pictureButton, new PictureManagerListener() {
	    		@Override
	    		public void onError(PictureManager pictureManager, String imageUri) {
	    			// If this media is already the recorded good one, retrying would only pick it
	    			// again, so the error ends the search instead of looping.
	    			if (tweet.getLastGoodTweetMedia() != media) {
	    				loadNextPossiblePictureURL();
	    			}
	    		}
	    		@Override
				public void onFinish(PictureManager pictureManager, String imageUri, Bitmap loadedImage) {
    				// Every successful load is recorded on the tweet. The picture is made visible
    				// only if the cell still shows this media, so a stale load from an earlier
    				// bind only records its result.
    				tweet.setLastGoodTweetMedia(media);
    				if (media == currentTweetMedia) {
    					pictureView.setVisibility(View.VISIBLE);
    				}
				}
	    		@Override
	    		public void onCancelled(PictureManager pictureManager, String imageUri) {
	    			// A cancelled load also moves on to the next candidate.
	    			loadNextPossiblePictureURL();
	    		}
	        });
		}
    }
	
	// Retweet
	private OnClickListener retweetOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			final Tweet tweet = ((KWTimelineTweetObject)getTimelineObject()).getTweet();
			
			// Taps on a tweet that is already retweeted do nothing; there is no undo path.
			if (! tweet.getUserRetweetedSafe()) {
				TwitterHelper twitterHelper = new TwitterHelper(getContext());
				// The tweet identifier must parse as a long, or parseLong throws
				// NumberFormatException before any request is made.
				twitterHelper.retweetTweet(Long.parseLong(tweet.getIdentifier()), new TwitterHelper.TwitterHelperTweetCallback() {
					
					@Override
					public void onSuccess(long statusId) {
						tweet.setUserRetweeted(true);
						tweet.setRetweetsCount(tweet.getRetweetsCountSafe() + 1);
						// updateView touches views, so it is posted to the UI thread rather than
						// run on the callback's thread.
						SydetecUtils.runOnUIThread(new Runnable() {
							@Override
							public void run() {
								updateView();
							}
						});
					}
					@Override
					public void onCancelled() {
						showAlert("You must log into Twitter to retweet.");
					}
					@Override
					public void onError(String errorTitle) {
						showAlert("There was a problem retweeting: "+errorTitle);
					}
				});
			}
		}
	};

	// Favorite
	private OnClickListener favoriteOnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			final Tweet tweet = ((KWTimelineTweetObject)getTimelineObject()).getTweet();
			
			// The current state is captured before the request and passed to favoriteTweet. On
			// success the local flag is toggled rather than set, so the cell follows the direction
			// the request took.
			final boolean userAlreadyFavorited = tweet.getUserFavoritedSafe();

			TwitterHelper twitterHelper = new TwitterHelper(getContext());
			twitterHelper.favoriteTweet(Long.parseLong(tweet.getIdentifier()), userAlreadyFavorited, new TwitterHelper.TwitterHelperTweetCallback() {
				
				@Override
				public void onSuccess(long statusId) {
					tweet.toggleUserFavorited();
					SydetecUtils.runOnUIThread(new Runnable() {
						@Override
						public void run() {
							updateView();
						}
					});
				}
				@Override
				public void onCancelled() {
					showAlert("You must log into Twitter to favorite.");
				}
				@Override
				public void onError(String errorTitle) {
					showAlert("There was a problem favoriting: "+errorTitle);
				}
			});
		}
	};

	// Picture
	private OnClickListener pictureOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			// Nothing opens until a candidate has been chosen. The full media URL is preferred,
			// with the image URL as the fallback.
			if (currentTweetMedia != null) {
				Intent openPictureURLIntent = new Intent(Intent.ACTION_VIEW);
				openPictureURLIntent.setData(Uri.parse(currentTweetMedia.getMediaUrl() != null ? currentTweetMedia.getMediaUrl() : currentTweetMedia.getImageUrl()));
				getContext().startActivity(openPictureURLIntent);
			}
		}
	};

	/**
	 * Request callbacks report errors here. Posting to the UI thread and checking attachment there
	 * means a result that arrives after the cell has left the window is dropped silently.
	 */
	private void showAlert(final String message) {
		SydetecUtils.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				if (attachedToWindow) {
					new AlertDialog.Builder(getContext()).
						setMessage(message).
			            setCancelable(false).
			            setNegativeButton("OK", null).
			            create().show();
				}
			}
		});
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		attachedToWindow = true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		attachedToWindow = false;
	}

}
