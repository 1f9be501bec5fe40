/*
 * Shows a message as a panel window layered over an owner view's window and slides it in and out.
 * The caller sets a message, then calls show() or setVisible(true); setVisible reads the message's
 * image URL, so the message must be set first. Showing waits until the owner view has a window
 * token, downloads the thumbnail once on a background task and re-enters setVisible, then adds the
 * container, binds the message, positions it below the owner view and starts a dismiss timer. The
 * main-thread handler carries the timer, deferred showing and configuration changes, while hiding
 * unregisters the receiver and removes the view after the slide-out.
 */
package com.belmenia;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class MessageViewController {
    /** Handler message to update the controller's positioning variables and dimensions. */
    private static final int MSG_POST_CONFIGURATION_CHANGED = 2;
    
    /** Handler message to dismiss the message view. */
    private static final int MSG_DISMISS_MESSAGE_VIEW = 3;

    /** Handler message to make the controller visible. */
    private static final int MSG_POST_SET_VISIBLE = 4;

    /** Controller timeout in milliseconds. */
    private static final int MESSAGE_VIEW_TIMEOUT = 5000;
	
    private static final String TAG = "MessageViewController";

	/**
	 * The application context, not the owner view's, is used for the window manager, the inflater,
	 * the receiver and the local broadcasts.
	 */
	private final Context mContext;
    private final WindowManager mWindowManager;
    /**
     * Created once in createContainer. setFocusable toggles its flags, refreshPositioningVariables
     * fills in position and width, and the window token is added on the first show.
     */
    private WindowManager.LayoutParams mContainerLayoutParams;
	
	private final FrameLayout mContainer;

    /** The owner view to anchor over. */
	private final View mOwnerView;
	/**
	 * When false, dismissControlsDelayed schedules nothing, so the view stays up until it is
	 * closed or hidden by the caller.
	 */
	private boolean mAutoDismissControls = true;
	
	/**
	 * Must be non-null before the view is shown, since setVisible(true) reads its image URL.
	 */
	private CarnivalMessage message = null;
	/**
	 * Once non-null, later shows skip the download. A failed download leaves a 1x1 placeholder
	 * here, not null.
	 */
	private Bitmap thumbnailBitmap = null;
	
	/**
	 * Keeps registerReceiver and unregisterReceiver paired, so repeated shows or hides register or
	 * unregister at most once.
	 */
	private boolean isRecieverRegistered = false;
	
    /*The X, Y location on the screen of our owner view.*/
    private final int[] mOwnerViewRawLocation = new int[2];
	
    /*The X, Y positions of our container on the screen.*/
    private final int[] mContainerRawLocation = new int[2];

    /*Scratch array for the X, Y location of our owner view in its window.*/
    private final int[] mTempIntArray = new int[2];
    
	/**
	 * Set true only after the view is added to the window and set false at the start of hiding, so
	 * a second setVisible with the same value changes nothing.
	 */
	private boolean mIsVisible;
	
	/**
	 * Built once and reused. Hiding removes it from the handler, so a slide-in that is still
	 * queued cannot run after the view is hidden.
	 */
	private Runnable mPostedVisibleInitializer;

	/**
	 * Inflates the container right away but does not attach it; attaching waits for
	 * setVisible(true).
	 */
	public MessageViewController(View ownerView) {
        mContext = ownerView.getContext().getApplicationContext();
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mOwnerView = ownerView;
        mContainer = createContainer();
	}
	
	/**
	 * @return a {@link FrameLayout}
	 * <p> Inflates the layout of the message view and positions it.</p>
	 */
	private FrameLayout createContainer() {
    	
        // Create the container for our message view
        final int paramFlags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        // The width and height given here are overwritten below, and refreshPositioningVariables
        // later replaces MATCH_PARENT with the owner view's width.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
        		WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Not focusable and not touch modal, so key input stays with the app window and touches
        // outside the panel pass through to it.
        params.flags = paramFlags;
        params.gravity = Gravity.TOP;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // A panel window needs the token of an attached window, which is why setVisible waits
        // until the owner view has one.
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        
        params.format = PixelFormat.TRANSLUCENT;
        
        mContainerLayoutParams = params;

        // Inflate the content.
        final FrameLayout container = new FrameLayout(mContext);
        container.setMeasureAllChildren(true);
        final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // The inflated layout becomes child 0 of the container, the view that the slide animations
        // run on.
        inflater.inflate(R.layout.fragment_message, container);

        return container;
    }

    /**
     * Rebinds the texts, the thumbnail and the click listeners each time the container is added,
     * so a message set between shows is reflected.
     */
    private void formatContainerWithMessage(View container, CarnivalMessage msg) {
    	TextView titleView = (TextView) container.findViewById(R.id.textView1);
    	TextView contentView = (TextView) container.findViewById(R.id.textView2);
    	Button viewAllButton = (Button) container.findViewById(R.id.button1);
    	Button viewMessageButton = (Button) container.findViewById(R.id.button2);
    	Button closeButton = (Button) container.findViewById(R.id.closeButton);
    	ImageView thumbnailView = (ImageView) container.findViewById(R.id.imageView1);
    	
    	final String messageID = msg.getMessageID();
    	Log.d(TAG, "messageID: "+messageID);
    	
    	// Broadcasts without a message id, asking listeners to open the whole message stream.
    	// LocalBroadcastManager reaches only receivers registered in this process.
    	viewAllButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d(TAG, "display stream tapped");
				Intent i2 = new Intent("com.carnivalmobile.DISPLAY_STREAM");
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(i2);
			}
		});
    	
    	if(msg != null) {
        	titleView.setText(msg.getTitle());
        	contentView.setText(msg.getText());
            
        	// Same action as the view-all button but with the message id as an extra, so the
        	// listener can open this one message.
        	viewMessageButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Log.d(TAG, "display stream tapped");
					Intent i2 = new Intent("com.carnivalmobile.DISPLAY_STREAM");
					i2.putExtra("com.carnivalmobile.messageId", messageID);
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(i2);
				}
			});

        	// With an empty image URL no download runs, thumbnailBitmap stays null, and the image
        	// view is hidden.
        	if(thumbnailBitmap == null) {
        		thumbnailView.setVisibility(View.GONE);
        	} else {
        		thumbnailView.setImageBitmap(thumbnailBitmap);
        	}
    	}
    	
    	// Closing goes through setVisible(false), the same path the timeout takes.
    	closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setVisible(false);
			}
		});
	}

	/**
	 * The new flags reach the window manager right away only if they changed and the view is
	 * showing; otherwise they take effect on the next addView.
	 */
	public void setFocusable(boolean focusable) {
        final int oldFlags = mContainerLayoutParams.flags;
        
        if (focusable) {
            mContainerLayoutParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        } else {
            mContainerLayoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        
        if (mContainerLayoutParams.flags != oldFlags && mIsVisible) {
            mWindowManager.updateViewLayout(mContainer, mContainerLayoutParams);
        }
        
    }
	
	public boolean isAutoDismissed() {
		return mAutoDismissControls;
	}

	/**
	 * Affects only later calls to dismissControlsDelayed; a dismiss message that is already queued
	 * still fires.
	 */
	public void setAutoDismissed(boolean autoDismiss) {
        if (mAutoDismissControls != autoDismiss) {
        	mAutoDismissControls = autoDismiss;
        }
	}

	/**
	 * @returns true if controller is currently visible
	 */
	public boolean isVisible() {
		return mIsVisible;
	}

	/**
	 * Showing needs the owner's window token, and hiding acts only while the view is showing. Each
	 * call with visible true also restarts the dismiss timer.
	 */
	public void setVisible(final boolean visible) {
        if (visible) {
            // The owner view is not attached yet, so one deferred show is queued on the handler.
            // The handler checks again and logs an error if the owner is still detached.
            if (mOwnerView.getWindowToken() == null) {
                if (!mHandler.hasMessages(MSG_POST_SET_VISIBLE)) {
                    mHandler.sendEmptyMessage(MSG_POST_SET_VISIBLE);
                }
                return;
            }
            // Restarted even when the view is already visible, so each show pushes the dismissal
            // another 5000 ms out.
            dismissControlsDelayed(MESSAGE_VIEW_TIMEOUT);
        }

        if (mIsVisible != visible) {
            if (visible) {
                // The token is taken once from the owner's window and kept for later shows.
                if (mContainerLayoutParams.token == null) {
                	mContainerLayoutParams.token = mOwnerView.getWindowToken();
                }

            	// On the first show with an image, the download runs off the main thread.
            	// onPostExecute stores the bitmap and calls setVisible again, which now takes the
            	// else branch. That re-entry also restarts the dismiss timer, so the 5000 ms count
            	// from when the image is ready.
            	if(thumbnailBitmap == null && !message.getImageURL().isEmpty()) {
                	new AsyncTask<Void, Void, Bitmap>() {

        				@Override
        				protected Bitmap doInBackground(Void... params) {
        					
        					Bitmap result;
        					
        					// No thumbnail exists, load it from the network.
        					try {
        						URL url = new URL(message.getImageURL());
        						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        						conn.setDoInput(true);
        						conn.connect();
        						InputStream is = conn.getInputStream();
        						result = BitmapFactory.decodeStream(is);
        						// A stream that BitmapFactory cannot decode, or an IO error below,
        						// yields a 1x1 ALPHA_8 bitmap. thumbnailBitmap therefore becomes
        						// non-null, and the re-entry shows the view instead of downloading
        						// again.
        						if (result == null) {
        							result = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
        						}
        					} catch (IOException e) {
        						Log.e(TAG, "IO Error loading message thumbnail:" + e.getLocalizedMessage());
        						result = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
        					}
        					return result;
        				}
        				
        				@Override
        				protected void onPostExecute(Bitmap result) {
        					thumbnailBitmap = result;
        					setVisible(visible);
        				}

        			}.execute();
            	} else {
                    // The view is added before binding and before mIsVisible is set.
                    mWindowManager.addView(mContainer, mContainerLayoutParams);
                    formatContainerWithMessage(mContainer, message);

                    if (mPostedVisibleInitializer == null) {
                        mPostedVisibleInitializer = new Runnable() {
                            @Override
                            public void run() {
                            	refreshPositioningVariables();
                            	Animation animationSlideInLeft = AnimationUtils.loadAnimation(mContext, 
                                        android.R.anim.slide_in_left);
                                animationSlideInLeft.setDuration(250);

                                mContainer.getChildAt(0).startAnimation(animationSlideInLeft);
                            }
                        };
                    }
                    
                    // Posting defers refreshPositioningVariables and the 250 ms slide-in until
                    // after this call returns. By then mIsVisible is true, so the computed
                    // position is pushed to the window manager.
                    mHandler.post(mPostedVisibleInitializer);
                    
                    // Listens for configuration changes only while the view is showing, so the
                    // panel can be re-anchored after the owner view moves.
                    if(!isRecieverRegistered) {
                        mContext.registerReceiver(mConfigurationChangedReceiver, mConfigurationChangedFilter);
                        isRecieverRegistered = true;
                    }
                    
                    mIsVisible = visible;
            	}
                
            } else {
		            // Cleared first, so the receiver and the handler stop reacting and
		            // refreshPositioningVariables no longer updates the layout.
		            mIsVisible = false;
		            if(isRecieverRegistered) {
		            	mContext.unregisterReceiver(mConfigurationChangedReceiver);
		            	isRecieverRegistered = false;
		            }
		            
		            Animation animationSlideOutRight = AnimationUtils.loadAnimation(mContext, 
		                    android.R.anim.slide_out_right);
		            animationSlideOutRight.setDuration(250);
		            
		            
		            Animation.AnimationListener animationSlideOutRightListener = new Animation.AnimationListener() {

						@Override
						public void onAnimationEnd(Animation animation) {
							// The view stays attached for the 250 ms slide-out and is removed when
							// the animation ends.
							mWindowManager.removeView(mContainer);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationStart(Animation animation) {
						}
					};
		            
		            animationSlideOutRight.setAnimationListener(animationSlideOutRightListener);
		            mContainer.getChildAt(0).startAnimation(animationSlideOutRight);
	            	mHandler.removeCallbacks(mPostedVisibleInitializer);
            }
        }

	}

	/**
	 * Shows the controller and auto-hides after timeout.
	 */
	public void show() {
        // Until the owner view has a window token, this retries every 50 ms through a background
        // sleep, with no limit on attempts, and then calls setVisible(true) on the main thread.
        if (mOwnerView.getWindowToken() != null) {
        	setVisible(true);
        } else {
        	
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					return null;
				}
				
				@Override
				protected void onPostExecute(Void result) {
					show();
					super.onPostExecute(result);
				}
			};
			task.execute();
            
        }
	}
	
	/**
	 * @return the container associated with the message view
	 */
	public ViewGroup getContainer() {
		return mContainer;
	}
	
    /** Dismisses the message view after a timeout. */
    private void dismissControlsDelayed(final int delayMs) {
        // Replaces any pending dismiss message, so only the latest timer counts; a show at 0 ms
        // followed by another at 3000 ms dismisses at 8000 ms.
        if (mAutoDismissControls) {
            mHandler.removeMessages(MSG_DISMISS_MESSAGE_VIEW);
            mHandler.sendEmptyMessageDelayed(MSG_DISMISS_MESSAGE_VIEW, delayMs);
        }
    }
    
    /**
     * Anchors the panel below the owner view: x comes from the owner's window location, y is 64
     * pixels lower, and the width equals the owner's width. For an owner at window position (0,
     * 120) that is 1080 wide, the params become x=0, y=184, width=1080.
     */
    private void refreshPositioningVariables() {
        // This may be called asynchronously, after the owner view has
        // been detached, which makes our owner view's window token
        // unavailable. There is no need to refresh views if this
        // happens; the controller will be torn down soon anyways.
        if (mOwnerView.getWindowToken() == null) {
            return;
        }

        // Refresh dimensions.
        final int width = mOwnerView.getWidth();
        final int pad = 64;
        final int verticalOffsetFromOwnerView = pad;

        // Compute the window coordinates of the owner view.
        mOwnerView.getLocationOnScreen(mOwnerViewRawLocation);
        
        mContainerRawLocation[0] = mOwnerViewRawLocation[0];
        mContainerRawLocation[1] = mOwnerViewRawLocation[1] + verticalOffsetFromOwnerView;

        // Compute the window offsets of the controller's container.
        final int[] tempOwnerViewWindowLocation = mTempIntArray;
        mOwnerView.getLocationInWindow(tempOwnerViewWindowLocation);
        mContainerLayoutParams.x = tempOwnerViewWindowLocation[0];
        mContainerLayoutParams.width = width;
        mContainerLayoutParams.y = tempOwnerViewWindowLocation[1] + verticalOffsetFromOwnerView; 

        // Update window position if showing.
        if (mIsVisible) {
            mWindowManager.updateViewLayout(mContainer, mContainerLayoutParams);
        }
    }
    

    /**
     * After a configuration change the timer restarts and the panel is re-anchored, since the
     * owner view may have moved or been resized.
     */
    private void onPostConfigurationChanged() {
        dismissControlsDelayed(MESSAGE_VIEW_TIMEOUT);
        refreshPositioningVariables();
    }
    
    /**
     * Ignores changes while the view is hidden. Removing any queued message first collapses a
     * burst of broadcasts into one refresh.
     */
    private final BroadcastReceiver mConfigurationChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (mIsVisible) {
                // Queue handler messages to run on the main thread.
                mHandler.removeMessages(MSG_POST_CONFIGURATION_CHANGED);
                mHandler.sendEmptyMessage(MSG_POST_CONFIGURATION_CHANGED);
            }
        }
    };
    
    private final IntentFilter mConfigurationChangedFilter =
        new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED);
    
    /** Handler for delayed tasks and initializations posted to the main thread. */
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
        	switch (msg.what) {
            case MSG_POST_CONFIGURATION_CHANGED:
                onPostConfigurationChanged();
                break;

            case MSG_DISMISS_MESSAGE_VIEW:
                setVisible(false);
                break;
                
            case MSG_POST_SET_VISIBLE:
                if (mOwnerView.getWindowToken() == null) {
                    Log.e(TAG, "Cannot make the message controller visible if the "
                            + "owner view is not attached to a window.");
                    return;
                }
                setVisible(true);
                break;
        	}
        }
    };

	public CarnivalMessage getMessage() {
		return message;
	}

	/**
	 * Call before show(), since showing reads this message and binds it to the view.
	 */
	public void setMessage(CarnivalMessage message) {
		this.message = message;
	}

}
