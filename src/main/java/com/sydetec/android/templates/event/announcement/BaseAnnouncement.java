/*
 * Base for an on-screen announcement that builds its view through a subclass, slides it in and
 * out, and reports user actions to a delegate. A host calls getView first and then
 * animateAnnouncementIntoPlace; animateAnnouncementAway acts only after that, and its end triggers
 * the delegate's onAnnouncementDisappear. establishAutoDismiss starts a one-shot timer that shows
 * an AutoCloseDialog, whose countdown asks the delegate to dismiss the announcement unless the
 * user taps it. writeToBundle saves the revealed flag and the class name, and fromBundle uses them
 * to rebuild the same subclass.
 */
package com.sydetec.android.templates.event.announcement;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;

import com.sydetec.android.components.dialog.AutoCloseDialog;
import com.sydetec.android.components.dialog.AutoCloseDialogListener;
import com.sydetec.android.sdk.Sydetec;
import com.sydetec.android.templates.R;
import com.sydetec.android.utils.ThreadUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseAnnouncement {
	
	/**
	 * Milliseconds before the auto-close dialog appears: 25 * 1000 = 25000, so 25 seconds.
	 */
	private final static int AUTO_CLOSE_DELAY = 25 * 1000;
	
	/**
	 * Each key is this class's canonical name with the suffix appended directly, with no
	 * separator.
	 */
	public final static String BUNDLE_KEY_REVEALED_TO_USER = BaseAnnouncement.class.getCanonicalName().concat("BUNDLE_KEY.REVEALED_TO_USER");
	public final static String BUNDLE_KEY_CLASS = BaseAnnouncement.class.getCanonicalName().concat("BUNDLE_KEY.CLASS");
	
	/**
	 * Host callbacks: onAnnouncementDisappear when the slide-out ends, dismissAnnouncement on the
	 * close button or when the auto-close countdown ends, and onShareAnnouncementToFacebook on the
	 * share button.
	 */
	public static interface BaseAnnouncementDelegate {
		void onAnnouncementDisappear(BaseAnnouncement announcement);
		void dismissAnnouncement(BaseAnnouncement announcement);
		void onShareAnnouncementToFacebook(BaseAnnouncement announcement);
	}
	
	/**
	 * Both are null when no auto-dismiss is pending; a cancelled Timer cannot be rescheduled, so
	 * establishAutoDismiss creates a new pair each time.
	 */
	private Timer autoDismissTimer;
	private TimerTask autoDismissTimerTask;
	private BaseAnnouncementView view;
	private BaseAnnouncementDelegate delegate;
	/**
	 * Set when the entry animation is requested; it blocks a second entry animation and must be
	 * true before animateAnnouncementAway does anything.
	 */
	private boolean animatedIntoPlace = false;
	/**
	 * When true, the end of the entry animation marks the announcement revealed; only its setter
	 * changes it.
	 */
	private boolean revealAfterAnimation = false;
	private boolean revealedToUser = false;
	
	
	/**
	 * Restores only the revealed flag, and subclasses read their own keys from the same bundle; a
	 * null bundle leaves the flag false.
	 */
	public BaseAnnouncement(Bundle from) {
		if (from != null) {
			setRevealedToUser(from.getBoolean(BaseAnnouncement.BUNDLE_KEY_REVEALED_TO_USER, false));
		}
	}
	
	
	/**
	 * Rebuilds the class named under BUNDLE_KEY_CLASS through its public constructor taking a
	 * Bundle, so a bundle from an EventVictoryAnnouncement yields a new EventVictoryAnnouncement.
	 * Returns null for a null bundle, a class that is not a BaseAnnouncement, or any caught
	 * reflection failure, whose stack trace is printed.
	 */
	public final static BaseAnnouncement fromBundle(Bundle from) {
		BaseAnnouncement announcement = null;
		if (from != null) {
			try {
				Class<?> announcementCls = Class.forName(from.getString(BaseAnnouncement.BUNDLE_KEY_CLASS));
				if (announcementCls != null && BaseAnnouncement.class.isAssignableFrom(announcementCls)) {
					Constructor<?> constructor = announcementCls.getConstructor(Bundle.class);
					announcement = (BaseAnnouncement) constructor.newInstance(from);
				} else {
					Log.e("BaseAnnouncement", "Bad Announcement Class");
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		return announcement;
	}
	
	
	
	public final BaseAnnouncementDelegate getDelegate() {
		return this.delegate;
	}
	
	public final void setDelegate(BaseAnnouncementDelegate delegate) {
		this.delegate = delegate;
	}
	
	/**
	 * Does nothing until getView has created the view. The animation waits for the next global
	 * layout so the view is measured, and the listener removes itself so it runs once.
	 */
	public final void animateAnnouncementIntoPlace() {
		if (this.view != null && !this.animatedIntoPlace) {
			this.animatedIntoPlace = true;
			this.view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {
					view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					Animation animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.kw_slide_in_from_bottom);
					// A first reveal slides in with an overshoot; an announcement already
					// revealed, for example one restored from a bundle, gets duration 0 and
					// appears in place without replaying the entrance.
					if (!isRevealedToUser()) {
						animation.setInterpolator(new OvershootInterpolator());
					} else {
						animation.setDuration(0);
					}
					animation.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {}
						
						@Override
						public void onAnimationRepeat(Animation animation) {}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							// The reveal hook fires here only if setRevealAfterAnimation(true) was
							// called; otherwise the host must call announcementRevealedToUser.
							if (shouldRevealAfterAnimation()) {
								announcementRevealedToUser();
							}
						}
					});
					view.startAnimation(animation);
				}
			});
			
		}
	}
	
	/**
	 * The delegate hears of the disappearance when the slide-out ends, not when it starts;
	 * animatedIntoPlace is not reset.
	 */
	public final void animateAnnouncementAway() {
		if (this.view != null && this.animatedIntoPlace) {
			Animation animation = AnimationUtils.loadAnimation(this.view.getContext(), R.anim.kw_slide_out_to_bottom);
			animation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					if (getDelegate() != null) {
						getDelegate().onAnnouncementDisappear(BaseAnnouncement.this);
					}
				}
			});
			this.view.startAnimation(animation);
		}
	}
	
	
	/**
	 * Cancels the timer thread and the task and nulls both, so the dialog will not appear later;
	 * with nothing pending it does nothing.
	 */
	public final void cancelAutoDismiss() {
		if (this.autoDismissTimer != null) {
			this.autoDismissTimer.cancel();
			this.autoDismissTimer = null;
		}
		if (this.autoDismissTimerTask != null) {
			this.autoDismissTimerTask.cancel();
			this.autoDismissTimerTask = null;
		}
	}
	
	
	/**
	 * Replaces any pending timer. After AUTO_CLOSE_DELAY the task runs once on the Timer's thread
	 * and posts to the UI thread, which shows the dialog through the FragmentManager captured at
	 * this call.
	 */
	public final void establishAutoDismiss(final FragmentManager fragmentManager) {
		if (autoDismissTimer != null || autoDismissTimerTask != null) {
			cancelAutoDismiss();
		}
		this.autoDismissTimer = new Timer();
		this.autoDismissTimerTask = new TimerTask() {
			@Override
			public void run() {
				ThreadUtils.runOnUIThread(new Runnable() {
					@Override
					public void run() {
						final AutoCloseDialog dialog = new AutoCloseDialog();
						dialog.setListener(new AutoCloseDialogListener() {
							@Override
							public void onDialogTapped(AutoCloseDialog dialog) {
								dialog.dismiss();
								cancelAutoDismiss();
							}
							@Override
							public void onCountDownEnded(AutoCloseDialog dialog) {
								// Exceptions from closing the dialog or from the delegate call are
								// ignored.
								try {
									dialog.dismiss();
									if (getDelegate() != null) {
										getDelegate().dismissAnnouncement(BaseAnnouncement.this);
									}
								} catch (Exception e) {}
							}
						});
						// If building the text or showing the dialog throws, the exception is
						// ignored and the announcement stays.
						try {
							dialog.setAutoCloseDisplayText(Sydetec.getSharedInstance().getContext().getString(R.string.kw_auto_close_dialog_announcement_message));
							dialog.displayAutoCloseProgress(fragmentManager);
						} catch (Exception e) {}
					}
				});
			}
		};
		this.autoDismissTimer.schedule(this.autoDismissTimerTask, BaseAnnouncement.AUTO_CLOSE_DELAY);
	}
	
		
	
	/**
	 * Creates the view once and wires its buttons; later calls return the same view and ignore the
	 * context.
	 */
	public final View getView(Context context) {
		if (this.view == null) {
			this.view = this._createAnnouncementView(context);
			// The close button cancels any pending auto-dismiss before asking the delegate to
			// dismiss, so the dialog cannot appear after a manual close.
			this.view.setOnCancelClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Dismiss announcement.
					cancelAutoDismiss();
					if (getDelegate() != null) {
						getDelegate().dismissAnnouncement(BaseAnnouncement.this);
					}
				}
			});
			this.view.setOnShareClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (getDelegate() != null) {
						getDelegate().onShareAnnouncementToFacebook(BaseAnnouncement.this);
					}
				}
			});
		}
		return this.view;
	}
	
	/**
	 * Runs the subclass hook only while the flag is false, so one that was restored already
	 * revealed never runs it again.
	 */
	public final void announcementRevealedToUser() {
		if (!isRevealedToUser()) {
			setRevealedToUser(true);
			this._announcementRevealedToUser();
		}
	}
	
	/*
	 * +++ ABSTRACT METHODS +++
	 */
	
	/**
	 * Create the announcement view
	 * 
	 * @param context The current context
	 * @return The announcement view
	 */
	protected abstract BaseAnnouncementView _createAnnouncementView(Context context);
	
	
	/**
	 * Writes the current announcement state into bundles
	 * 
	 * @param dest The destination bundle
	 */
	protected abstract void _writeToBundle(Bundle dest);
	
	
	/**
	 * Called when an announcement has been revealed to a user
	 */
	protected abstract void _announcementRevealedToUser();
	
	
	
	/*
	 * +++ GETTERS AND SETTERS +++
	 */
	
	public boolean isRevealedToUser() {
		return this.revealedToUser;
	}
	
	public void setRevealedToUser(boolean revealedToUser) {
		this.revealedToUser = revealedToUser;
	}
	
	public boolean shouldRevealAfterAnimation() {
		return revealAfterAnimation;
	}
	
	public void setRevealAfterAnimation(boolean revealAfterAnimation) {
		this.revealAfterAnimation = revealAfterAnimation;
	}
	
	/**
	 * Stores the flag and runtime class name that fromBundle needs, then lets the subclass add its
	 * own state; a null bundle is ignored.
	 */
	public final void writeToBundle(Bundle dest) {
		if (dest != null) {
			dest.putBoolean(BUNDLE_KEY_REVEALED_TO_USER, isRevealedToUser());
			dest.putString(BUNDLE_KEY_CLASS, getClass().getName());
			_writeToBundle(dest);
		}
	}


	/**
	 * Does nothing here; subclasses override it to share their content.
	 */
	public void shareToFacebook(Activity activity) {
		
	}
}
