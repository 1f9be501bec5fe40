/*
 * A top-bar fragment that celebrates a tournament achievement. It shows the achievement artwork in
 * a header sized to the screen width, a description built from the achievement title, a Facebook
 * share button and a pulsing redeem button. Tapping redeem stops the pulse and opens a
 * confirmation dialog. Choosing yes pops the support back stack; choosing no restarts the pulse.
 * Call setAchievement before the view is created, or the image and description stay as inflated.
 * The activity captured in onAttach is used for screen metrics, the dialog and sharing.
 */
package com.sydetec.android.modules.event.announcement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydetec.android.components.sharing.SharingInfo;
import com.sydetec.android.modules.R;
import com.sydetec.android.modules.tools.fragment.TopBarEnabledFragment;
import com.sydetec.android.sdk.managers.AbstractPictureManagerListener;
import com.sydetec.android.sdk.managers.PictureManager;
import com.sydetec.android.sdk.model.Achievement;
import com.sydetec.android.templates.SocialHub;

public class TournamentAchievement extends TopBarEnabledFragment {

	/**
	 * While null, the header image and description are left untouched and sharing does nothing.
	 */
	private Achievement achievement;
	/**
	 * Captured in onAttach and null before the fragment is attached.
	 */
	private Activity activity;
	private Button button;
	/**
	 * Kept as a field so the dialog's negative button can restart the same pulse after the redeem
	 * tap cleared it.
	 */
	AnimationSet animationSet ;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_tournament_achievement_win, container, false);
		
		ImageView imageHeader = (ImageView) layout.findViewById(R.id.tournament_header_image);
		TextView descriptionTv = (TextView) layout.findViewById(R.id.tournament_description_text);
		button = (Button)layout.findViewById(R.id.tournament_reddem_btn);
		Button facebbokButton = (Button)layout.findViewById(R.id.announcement_payout_facebook_share_button);
		facebbokButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				goToFacebookSharingActivity();
			}
		});
				
		// The header height is 60% of the display width, truncated to int. For example, a 1080 px
		// wide display gives a 648 px header.
		if(activity != null){
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			int width = dm.widthPixels;
			int height = (int) (width * 0.6);
			imageHeader.getLayoutParams().height = height;
		}
		
		PictureManager pm = PictureManager.getDefault();
		// The artwork is requested only when the view, the achievement and its URL are all
		// present.
		if (imageHeader != null && achievement !=null && achievement.getArtworkURLString() != null) {
			pm.displayImage(achievement.getArtworkURLString(), imageHeader);
		}
		
		if (descriptionTv != null && achievement != null) {
			// The achievement title is substituted into the formatted description string.
			descriptionTv.setText(getString(R.string.tournament_achievement_description, achievement.getTitle()));
		}
		
		// topBarActivity comes from the superclass. The title is set only when it is available.
		if(topBarActivity != null){
			topBarActivity.setTitle(getString(R.string.kw_announcement_congrats_title));
		}

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A FragmentActivity is required because closing this screen uses its support
				// fragment manager.
				if(activity != null && activity instanceof FragmentActivity){
					final FragmentActivity currentActivity = (FragmentActivity) activity;
					// Stops the pulse while the dialog is open.
					arg0.clearAnimation();
					displayAchievementForWaiter(currentActivity, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// A positive answer pops the activity's support back stack once.
							currentActivity.getSupportFragmentManager().popBackStack();						
						}
					});
				}
			}
		});
		
		// Must run after the button is found, because setButtonAnimation reads the button's layout
		// params.
		setButtonAnimation();
		return layout;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// In the fragment lifecycle onAttach runs before onCreateView, so the header sizing in
		// onCreateView sees this value.
		this.activity = activity;
	}
	

	public void setAchievement(Achievement achievement) {
		this.achievement = achievement;
	}
	
	
	/**
	 * Builds the pulse: a scale from 1.0 to 1.1 around half the button's layout-param size,
	 * combined with an alpha from 0.3 to 1.0. Each lasts 500 ms and repeats forever in reverse.
	 * One grow-and-shrink cycle therefore takes 1 s.
	 */
	private void setButtonAnimation(){
		animationSet = new AnimationSet(true);
		Animation alphaAnimation = new AlphaAnimation(0.3f, 1.0f);
		ScaleAnimation zoom = new ScaleAnimation(1.0f,  1.1f, 1.0f, 1.1f,
				button.getLayoutParams().width / 2, button.getLayoutParams().height / 2);
		zoom.setDuration(500);
		zoom.setRepeatCount(Animation.INFINITE);
		zoom.setRepeatMode(Animation.REVERSE);
		animationSet.addAnimation(zoom);

		alphaAnimation.setDuration(500);
		alphaAnimation.setInterpolator(new LinearInterpolator());
		alphaAnimation.setRepeatCount(Animation.INFINITE);
		alphaAnimation.setRepeatMode(Animation.REVERSE);
		animationSet.addAnimation(alphaAnimation);		
		button.startAnimation(animationSet);
	}
		
	/**
	 * A static yes/no dialog about leaving. Yes runs the caller's listener and no cancels the
	 * dialog. A null activity shows nothing.
	 */
	public static void displayAchievementAlertBeforeToLeave(FragmentActivity act, DialogInterface.OnClickListener clickListenerOkToLeave) {
		if (act != null) {
			AlertDialog.Builder alertDialogBuilder =  new AlertDialog.Builder(act);
			alertDialogBuilder.setTitle(R.string.tournament_leave_achievement_title);
			alertDialogBuilder.setMessage(act.getString(R.string.tournament_leave_achievement_message));
			alertDialogBuilder.setPositiveButton(act.getString(R.string.tournament_alert_yes), clickListenerOkToLeave);
			alertDialogBuilder.setNegativeButton(act.getString(R.string.tournament_alert_no), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			alertDialogBuilder.create().show();
		}
	}
		

	/**
	 * The positive button runs the caller's listener. The negative button restarts the stored
	 * pulse, if one was built, before cancelling the dialog.
	 */
	public void displayAchievementForWaiter(FragmentActivity act, DialogInterface.OnClickListener clickListenerOkToLeave) {
		AlertDialog.Builder alertDialogBuilder =  new AlertDialog.Builder(act);
		alertDialogBuilder.setTitle(R.string.tournament_waiter_achievement_title);
		alertDialogBuilder.setMessage(R.string.tournament_waiter_achievement_message);
		alertDialogBuilder.setPositiveButton(R.string.tournament_waiter_alert_yes, clickListenerOkToLeave);
		alertDialogBuilder.setNegativeButton(R.string.tournament_waiter_alert_no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(animationSet != null){
					button.startAnimation(animationSet);
				}
				dialog.cancel();	
			}
		});
		alertDialogBuilder.create().show();
	}
	
	/**
	 * Loads the artwork bitmap first. When loading finishes, it shares the description text and
	 * the image to Facebook, tagged as an event victory, using the stored activity for strings.
	 */
	private void goToFacebookSharingActivity(){
		if(achievement != null){
			PictureManager.getDefault().loadImage(achievement.getArtworkURLString(), new AbstractPictureManagerListener() {
				@Override public void onFinish(PictureManager manager, String url, Bitmap loadedImage) {
					SharingInfo sharingInfo = new SharingInfo(activity.getString(R.string.tournament_achievement_description, achievement.getTitle()), loadedImage, activity);
					SocialHub.share(SocialHub.SharingService.Facebook, SocialHub.SharingSource.EventVictory, sharingInfo);
				}
			});
		}
	}
	
	
	public Achievement getAchievement() {
		return achievement;
	}

}
