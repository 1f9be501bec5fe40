/*
 * A list row for one game choice: the choice title, points and credits labels, the user's avatar
 * and a pie chart with the answer percentage. GameChoiceListAdapter calls setGame, populate,
 * populatePercentage, setAnswerMode and setCurrentState in turn. The SelectedState machine decides
 * what is shown. Each real state change builds an AnimatorSet that slides the background and
 * title, fades the labels and reveals the pie chart. Only the very first change runs with zero
 * durations, so a fresh cell jumps straight to its starting look. The offsets used for sliding
 * come from layout dimensions.
 */
package com.sydetec.android.templates.event.game;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydetec.android.components.views.AnswerPercentView;
import com.sydetec.android.sdk.Sydetec;
import com.sydetec.android.sdk.SydetecUtils;
import com.sydetec.android.sdk.managers.LoginManager;
import com.sydetec.android.sdk.managers.PictureManager;
import com.sydetec.android.sdk.model.AbstractGame;
import com.sydetec.android.sdk.model.AbstractGameTemplateChoice;
import com.sydetec.android.sdk.model.Event;
import com.sydetec.android.sdk.ui.IllustratedLabel;
import com.sydetec.android.templates.R;

import java.util.ArrayList;
import java.util.List;

public class GameUserChoiceCell extends RelativeLayout{

	/**
	 * Default animation length in milliseconds. The pie chart and title slide use the longer
	 * pieChartDuration.
	 */
	private int mainDuration = 300;
	private int pieChartDuration = 800;
	/**
	 * Stays true until the first state change, and both setDuration overloads use 0 while it
	 * holds.
	 */
	private boolean isFirstState = true;
	private int illustratedLabelSize;
	/**
	 * Counts the points and credits fades that have started but not yet ended. Only the fade that
	 * brings it back to 0 applies the final label visibility.
	 */
	private int creditPointconcurrentAnimation = 0;

	private TextView gameChoiceTitleTextView;
	private IllustratedLabel pointsLabel;
	private IllustratedLabel creditsLabel;
	private ImageView avatarImageView;
	private View bottomShadow;
	private View animatedBackground;
	private ViewGroup percentWrapper;
	private TextView percentView;
	private AnswerPercentView answerPieChartView;
	private AbstractGame game;
	private boolean isAnswerMode;

	float unselectedChoiceAlpha = 0.4f;

	/**
	 * -1 is below any percentage the adapter sends, so the first populatePercentage call always
	 * updates the views.
	 */
	private float percent = -1;
	private float pixelOffsetAvatar = -1;
	private float pixelOffsetPercentage = -1;
	

	AbstractGameTemplateChoice choice;

	/**
	 * ANSWERING states apply before results are revealed, and ANSWERED states after.
	 * NONE_SELECTED_ANSWERING means no row in the list has been picked yet.
	 */
	public enum SelectedState{
		SELECTED_ANSWERING,
		NONE_SELECTED_ANSWERING,
		NOT_SELECTED_ANSWERING,
		SELECTED_ANSWERED,
		NOT_SELECTED_ANSWERED
	}

	private SelectedState currentState;


	public GameUserChoiceCell(Context context) {
		super(context);
		init();
	}

	public GameUserChoiceCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GameUserChoiceCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init(){
		inflate(getContext(), R.layout.kw_game_user_choice_cell, this);
		gameChoiceTitleTextView = (TextView) findViewById(R.id.kw_question_answered_user_choice_cell_title);
		pointsLabel = (IllustratedLabel) findViewById(R.id.kw_question_answered_user_choice_cell_points_label);
		creditsLabel = (IllustratedLabel) findViewById(R.id.kw_question_answered_user_choice_cell_credits_label);
		avatarImageView = (ImageView) findViewById(R.id.kw_question_answered_user_choice_cell_avatar);
		percentWrapper =  (ViewGroup) findViewById(R.id.kw_question_cell_pie_chart_wrapper);
		bottomShadow = findViewById(R.id.kw_question_answered_user_choice_cell_bottom_shadow);
		animatedBackground =  findViewById(R.id.kw_question_answered_user_choice_cell_content_background);
		if(this.hideUserCredits()){
			this.creditsLabel.setVisibility(View.GONE);
		}
		// The resource holds a whole percent, for example 40, which becomes an alpha of 0.4.
		unselectedChoiceAlpha = this.getResources().getInteger(R.integer.kw_unselected_choice_alpha_percent)/100f;
		WindowManager wm = (WindowManager) Sydetec.getSharedInstance().getContext()
				.getSystemService(Context.WINDOW_SERVICE);

		Display display = wm.getDefaultDisplay();
		int width = display.getWidth();
		
		illustratedLabelSize = 70;
		//convert dp to pixels
		illustratedLabelSize = (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, illustratedLabelSize,
						Sydetec.getSharedInstance().getContext().getResources().getDisplayMetrics());

		// The title width is the screen width minus two 70dp label slots. For example, at density
		// 2 that is 1080 minus 280, or 800 pixels.
		int titleWidth = width-illustratedLabelSize*2;
		ViewGroup.LayoutParams layoutParams = gameChoiceTitleTextView.getLayoutParams();
		
		layoutParams.width = titleWidth;
		gameChoiceTitleTextView.setLayoutParams(layoutParams);
		
		// The cell is not attached yet, so its root view is the cell itself, and the lookups find
		// its own inflated pie chart container and percentage text.
		setupAnswerPercent(this.getRootView());
		// Every row shows the logged-in user's photo, not an image of the choice.
		PictureManager.getDefault().displayImage(LoginManager.getSharedInstance().getUser().getPhotoArtworkUrl(), avatarImageView);
	}
	
	private boolean hideUserCredits() {
		return getResources().getBoolean(R.bool.kw_hide_user_credits);
	}
	
	public void setGame(AbstractGame game){
		this.game = game;
	}

	public SelectedState getCurrentState() {
		return currentState;
	}

	/**
	 * In answer mode, the ANSWERING states passed in are turned into their ANSWERED forms. This
	 * lets the adapter always pass answering states.
	 */
	public void setCurrentState(SelectedState newState) {
		if (this.isAnswerMode) {
			switch (newState) {
			case NONE_SELECTED_ANSWERING:
			case NOT_SELECTED_ANSWERING:
				newState = SelectedState.NOT_SELECTED_ANSWERED;
				break;
			case SELECTED_ANSWERING:
				newState = SelectedState.SELECTED_ANSWERED;
				break;
			default:
				break;
			}			
		}
		
		//title alpha is applied on every call, even if the state is unchanged
		alpha_title(newState).start();
		
		
		// Animations are built only when the state really changes. The state and isFirstState are
		// updated only after the set starts, so this first set still gets zero durations.
		if (getCurrentState()!= newState) {


			AnimatorSet animations = new AnimatorSet();
			switch (newState) {
			// With nothing selected, the background returns to 0 and the points and credits fade
			// back in. The other states hide them.
			case NONE_SELECTED_ANSWERING:{
				animations.play(shift_background(false)).with(pointsAndCredits(false));
				break;
			}
			case NOT_SELECTED_ANSWERING:{
				animations.play(shift_background(false)).with(pointsAndCredits(true));
				break;
			}
			case SELECTED_ANSWERING:{
				animations.play(shift_background(true)).with(pointsAndCredits(true));
				break;
			}
			case SELECTED_ANSWERED:{
				// shift_background is evaluated before shift_title, so the avatar offset that
				// calculatStatOffset reads has already been computed.
				animations.play(shift_background(true)).with(showPieChart()).with(pointsAndCredits(true)).with(shift_title());
				break;
			}
			case NOT_SELECTED_ANSWERED:{
				animations.play(shift_background(false)).with(showPieChart()).with(pointsAndCredits(true)).with(shift_title());
				break;
			}
			default:
				break;
			}
			animations.start();
			currentState =newState;
			isFirstState =false;
		}
	}

	/**
	 * A reference compare skips rebinding when the same choice object is passed again. game must
	 * be set first. If the game has no event, only the choice reference is stored and the views
	 * keep their old content.
	 */
	public void populate(AbstractGameTemplateChoice choice, boolean lastPosition ){
		if (this.choice != choice) {
			this.choice = choice;
			
			Event event = game.getEvent();
			if(event != null){
				String choiceTitle = SydetecUtils.getReplacedString(choice.getTitle(), event);
				gameChoiceTitleTextView.setText(choiceTitle);
				
				// A label is shown only for a positive amount. This also decides which labels
				// pointsAndCredits will animate later.
				if(choice.getPointsSafe()>0){
					this.pointsLabel.setVisibility(View.VISIBLE);
					this.pointsLabel.setLabelNumber(choice.getPointsSafe());
				}else{
					this.pointsLabel.setVisibility(View.GONE);
				}
				
				if(!this.hideUserCredits() && choice.getCreditsSafe()>0){
					this.creditsLabel.setVisibility(View.VISIBLE);
					this.creditsLabel.setLabelNumber(choice.getCreditsSafe());
				}else{
					this.creditsLabel.setVisibility(View.GONE);
				}
				
				if(bottomShadow != null ){
					bottomShadow.setVisibility(lastPosition?VISIBLE:GONE);
				}
			}
		}
	}

	/**
	 * A float turns into text with a decimal point, so 38 from the adapter shows as 38.0%.
	 */
	public void populatePercentage(float percent){
		if (this.percent != percent) {	
			this.percent = percent;		
			this.answerPieChartView.setPercent(percent);
			this.percentView.setText(percent+"%");
		}
	}

	private void setupAnswerPercent(View resultsAnswerWrapper) {
		this.answerPieChartView = new AnswerPercentView(this.getContext());

		ViewGroup idcontainerLayout = (ViewGroup) resultsAnswerWrapper.findViewById(R.id.kw_question_answered_cell_pie_chart_container);
		idcontainerLayout.addView(answerPieChartView);
		this.percentView = (TextView) resultsAnswerWrapper.findViewById(R.id.kw_question_answered_cell_percentage);
	}

	private void calculatRightOffset(){
		// Recomputed whenever the stored value is not above -1.
		if(!(pixelOffsetAvatar > -1)){
			View avatarBorderView = findViewById(R.id.kw_question_answered_user_choice_cell_avatar_border);
			if(avatarBorderView != null){
					//check if view is inflated
				pixelOffsetAvatar = 	- this.getResources().getDimensionPixelSize(R.dimen.kw_question_answered_user_choice_cell_avatar_margin_right)
													- this.getResources().getDimensionPixelSize(R.dimen.kw_question_answered_user_choice_cell_avatar_margin_left)
													- this.getResources().getDimensionPixelSize(R.dimen.kw_question_answered_user_choice_cell_avatar_size);
			}
		}
	}

	private void calculatStatOffset(){
		if(!(pixelOffsetPercentage > -1)){

			if(percentWrapper != null){
				//check if view is inflated
				pixelOffsetPercentage = illustratedLabelSize*2-Math.abs(pixelOffsetAvatar) 
							-TypedValue
							.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
									Sydetec.getSharedInstance().getContext().getResources().getDisplayMetrics());
				}
			}
	}

	/**
	 * true slides the background by the negative avatar offset, which uncovers the avatar area.
	 * false returns it to 0. The bottom shadow, if present, gets a clone of the same slide so it
	 * moves with the background.
	 */
	private AnimatorSet shift_background(boolean right){
		calculatRightOffset();
		ObjectAnimator shift = null;
		ObjectAnimator shiftBottomShadow = null;
		if(right){
			shift = ObjectAnimator.ofFloat(animatedBackground, "translationX", pixelOffsetAvatar);
		}else{
			shift = ObjectAnimator.ofFloat(animatedBackground, "translationX", 0);
		}
		this.setDuration(shift);
		shift.setInterpolator(new DecelerateInterpolator());
		AnimatorSet as = new AnimatorSet();
		if(bottomShadow != null ){
			shiftBottomShadow= shift.clone();
			shiftBottomShadow.setTarget(bottomShadow);
			as.playTogether(shift, shiftBottomShadow);
		}else {
			as.playTogether(shift);
		}
		return as;
	}
	

	private AnimatorSet shift_title(){
		calculatStatOffset();
		ObjectAnimator shift = null;
		// The title moves to its answered position and stays there. No state in this class moves
		// it back.
		shift = ObjectAnimator.ofFloat(gameChoiceTitleTextView, "translationX", pixelOffsetPercentage);
		setDuration(shift,pieChartDuration);
		shift.setInterpolator(new DecelerateInterpolator());
		AnimatorSet as = new AnimatorSet();
		as.playTogether(shift);
		return as;
	}
	
	/**
	 * Unselected states dim the title over mainDuration, but only when it is brighter than the
	 * target. All other states reset it to full alpha at once. The set returned may be empty.
	 */
	private AnimatorSet alpha_title(SelectedState state){
		ObjectAnimator dim;
		AnimatorSet as = new AnimatorSet();
		//if state is NOT_SELECTED
		if (state ==  SelectedState.NOT_SELECTED_ANSWERING   || state ==SelectedState.NOT_SELECTED_ANSWERED ) {
			if(gameChoiceTitleTextView.getAlpha() > unselectedChoiceAlpha){
				//dim
				dim = ObjectAnimator.ofFloat(gameChoiceTitleTextView, "alpha", unselectedChoiceAlpha);
				setDuration(dim,mainDuration);
				as.playTogether(dim);
			}
		} else { //SELECTED or NONE_SELECTED
			if(gameChoiceTitleTextView.getAlpha() != 1.0f){
				//alpha 100%
				gameChoiceTitleTextView.setAlpha(1.0f);
			}
		}
		return as;
	}
	

	/**
	 * dim true fades the labels from 1 to 0 and removes them when done. false fades them from 0 to
	 * 1. Only labels with a positive value take part, and credits stay hidden when the resource
	 * flag says so.
	 */
	private AnimatorSet pointsAndCredits(boolean dim){
		ObjectAnimator alphaPoint = null;
		ObjectAnimator alphaCredits = null;
		AnimatorSet dimSet = new AnimatorSet();
		if(dim){
			alphaPoint = ObjectAnimator.ofFloat(pointsLabel, "alpha", 1f, 0f); 
			alphaCredits = ObjectAnimator.ofFloat(creditsLabel, "alpha", 1f, 0f); 
		}else{
			alphaPoint = ObjectAnimator.ofFloat(pointsLabel, "alpha", 0f, 1f); 
			alphaCredits = ObjectAnimator.ofFloat(creditsLabel, "alpha", 0f, 1f); 
		}
		//animate only when at least one label is not already in its target visibility
		if((!dim && (creditsLabel.getVisibility() != View.VISIBLE || pointsLabel.getVisibility() != View.VISIBLE))
				||(dim && (creditsLabel.getVisibility() != View.GONE || pointsLabel.getVisibility() != View.GONE))){
			dimSet.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {	
					// The labels are made visible at the start so the fade can be seen, even when
					// it is a fade-in from GONE.
					creditPointconcurrentAnimation++;
					if(pointsLabel.getLabelValue()>0){
						pointsLabel.setVisibility(View.VISIBLE);
					}
					if(!hideUserCredits() && creditsLabel.getLabelValue()>0){
						creditsLabel.setVisibility(View.VISIBLE);
					}
				}
				@Override
				public void onAnimationRepeat(Animator animation) {
					
				}
				@Override
				public void onAnimationEnd(Animator animation) {
					creditPointconcurrentAnimation--;
					if(creditPointconcurrentAnimation == 0){
						if(pointsLabel.getLabelValue()>0){
							pointsLabel.setVisibility(dim?View.GONE:View.VISIBLE);
						}
						if(!hideUserCredits() && creditsLabel.getLabelValue()>0){
							creditsLabel.setVisibility(dim?View.GONE:View.VISIBLE);
						}
					}
				}
				@Override
				public void onAnimationCancel(Animator animation) {
					
				}
			});

			setDuration(alphaCredits);
			setDuration(alphaPoint);
			List<Animator> animators = new ArrayList<Animator>();

			if(pointsLabel.getLabelValue().intValue()> 0){
				animators.add(alphaPoint);
			}
			if(creditsLabel.getLabelValue().intValue()>0){
				animators.add(alphaCredits);
			}
			dimSet.playTogether(animators);
		}
		return dimSet;
	}
	

	
	/**
	 * Only reveals the percentage wrapper. It is made visible when the fade starts, and nothing in
	 * this class hides it again.
	 */
	private AnimatorSet showPieChart(){
		AnimatorSet dimSet = new AnimatorSet();
		int visibility = percentWrapper.getVisibility();
		if (visibility != View.VISIBLE) {
			ObjectAnimator alphaPieChart = ObjectAnimator.ofFloat(percentWrapper, "alpha", 0f, 1f);
			dimSet.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {	
					percentWrapper.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onAnimationRepeat(Animator animation) {
					
				}
				@Override
				public void onAnimationEnd(Animator animation) {
				}
				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
			setDuration(alphaPieChart,pieChartDuration);
			
			dimSet.playTogether(alphaPieChart);
		}
		return dimSet;
	}
	

	public void setAnswerMode(boolean isAnswerMode) {
		this.isAnswerMode = isAnswerMode;
		// A cell that has never had a state, or answer mode turned off, is left alone. Otherwise it
		// switches directly to the matching answered state.
		if (isAnswerMode && this.getCurrentState() != null) {
			switch (this.getCurrentState()) {
			case SELECTED_ANSWERING:
				this.setCurrentState(SelectedState.SELECTED_ANSWERED);
				break;
			case NONE_SELECTED_ANSWERING:
			case NOT_SELECTED_ANSWERING:
				this.setCurrentState(SelectedState.NOT_SELECTED_ANSWERED);
				break;
			default:
				break;
			}
		}

	}
	
	/**
	 * Zero on the first state so a newly bound cell appears already in place. After that,
	 * mainDuration applies.
	 */
	private void setDuration(ObjectAnimator anim){
		if(isFirstState){
			anim.setDuration(0);
		}else{
			anim.setDuration(mainDuration);
		}
	}


	private void setDuration(ObjectAnimator anim,int specificDuration){
		if(isFirstState){
			anim.setDuration(0);
		}else{
			anim.setDuration(specificDuration);
		}
	}
	
	
}
