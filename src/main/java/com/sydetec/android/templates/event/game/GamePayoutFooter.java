/*
 * A footer view showing the points and credits a game pays out, with a payout text and a Facebook
 * share button that fade in or out together. It inflates its layout once in every constructor. The
 * credits label is hidden whenever the resource flag asks for it. Callers fill the numbers with
 * populate and toggle the text and button with showPayoutLabelAndFacebookButton.
 */
package com.sydetec.android.templates.event.game;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydetec.android.components.controls.KwButton;
import com.sydetec.android.sdk.ui.IllustratedLabel;
import com.sydetec.android.templates.R;

public class GamePayoutFooter extends RelativeLayout{
	
	/**
	 * Fade length in milliseconds, used only when a fading animation is requested.
	 */
	private int ANIMATION_DURATION = 1000;
	private IllustratedLabel creditLabel;
	private IllustratedLabel pointsLabel;
	private KwButton facebookButton;
	private TextView payoutTextView;

	public GamePayoutFooter(Context context) {
		super(context);
		init();
	}
	
	public GamePayoutFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public GamePayoutFooter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init(){
		inflate(getContext(),R.layout.kw_game_payout_footer, this);
		this.creditLabel = (IllustratedLabel) findViewById(R.id.kw_game_answer_footer_credits_label);
		this.pointsLabel = (IllustratedLabel) findViewById(R.id.kw_game_payout_footer_points_label);
		this.facebookButton = (KwButton) findViewById(R.id.kw_game_payout_footer_facebook_share_button);
		this.payoutTextView = (TextView) findViewById(R.id.kw_game_payout_footer_payout_txt);
		// Hidden here for good. populate still sets the credit number, but this code never shows
		// the label again.
		if(this.hideUserCredits()){
			this.creditLabel.setVisibility(View.GONE);
		}
	}
	
	private boolean hideUserCredits() {
		return getResources().getBoolean(R.bool.kw_hide_user_credits);
	}
	
	/**
	 * showPlus is applied to both labels before their numbers are set.
	 */
	public void populate(int point, int credit, boolean showPlus){
		this.pointsLabel.setShowPlus(showPlus);
		this.pointsLabel.setLabelNumber(point);
		this.creditLabel.setShowPlus(showPlus);
		this.creditLabel.setLabelNumber(credit);
	}
	
	public void setFacebookClickListener(OnClickListener l){
		this.facebookButton.setOnClickListener(l);
	}
	
	/**
	 * Without fading, the duration is 0, so the same animation and listener still run but the
	 * change looks instant.
	 */
	public void showPayoutLabelAndFacebookButton(boolean show , boolean withFadingAnimation) {
		int duration = 0;
		if (withFadingAnimation) {
			duration = ANIMATION_DURATION;
		}
		
		int startAlpha, endAlpha;
		if (show) {
			startAlpha = 0;
			endAlpha = 1;
		}else{
			startAlpha = 1;
			endAlpha = 0;
		}

		// A single animation object drives both views, so they fade in step and the listener fires
		// for that shared animation.
		AlphaAnimation alphaAnimation = new AlphaAnimation(startAlpha, endAlpha);
		alphaAnimation.setDuration(duration);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// The views are made visible when the fade-in begins, so the fade from alpha 0 is
				// actually seen.
				if (show) {
					payoutTextView.setVisibility(View.VISIBLE);
					facebookButton.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// On hide, the views are removed from layout only after the fade-out ends, and
				// they are not left at alpha 0.
				if (!show) {
					payoutTextView.setVisibility(View.GONE);
					facebookButton.setVisibility(View.GONE);
				}
			}
		});
		payoutTextView.startAnimation(alphaAnimation);
		facebookButton.startAnimation(alphaAnimation);
	}

}
