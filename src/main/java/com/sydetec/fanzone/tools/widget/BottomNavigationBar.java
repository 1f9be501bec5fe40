package com.sydetec.fanzone.tools.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.sydetec.apps.fanzone.R;

/**
 * Bottom bar with two buttons from navigation_bottom_bar; left is the create-account button, right
 * the login button.
 */
public class BottomNavigationBar extends RelativeLayout {

	private LayoutInflater inflater;
	
	private Button leftButton = null;
	private Button rightButton = null;
	
	private Context contextActivity;

	public BottomNavigationBar(Context context) {
		super(context);
		this.initBottomNabigationBar(context);
	}
	
	public BottomNavigationBar(Context con, AttributeSet attrs) {
		super(con, attrs);
		initBottomNabigationBar(con);
	}

	public BottomNavigationBar(Context con, AttributeSet attrs, int defStyle) {
		super(con, attrs, defStyle);
		initBottomNabigationBar(con);
	}

    /**
     * Initialize the Navigation bar
     * @param context
     */
	public void initBottomNabigationBar(Context context){
		contextActivity = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With this as root the layout's children are added to this view and this is returned, so
        // the cast holds and the lookups search those children.
        RelativeLayout nabBar = (RelativeLayout) inflater.inflate(R.layout.navigation_bottom_bar, this);
		leftButton = (Button) nabBar.findViewById(R.id.navigationbarbottom_create_account);
		rightButton =  (Button) nabBar.findViewById(R.id.navigationbarbottom_login);
	}
	
	/**
	 * Attach event listeners to this button
	 * @param listener
	 */
	public void setButtonsOnClickListener(View.OnClickListener listener){
		// Both buttons share one listener; tell them apart by view id.
		rightButton.setOnClickListener(listener);
		leftButton.setOnClickListener(listener);		
	}
	
	/**
	 * Hide button with an out animation
	 */
	public void fadeOutButtons(){
		this.animButton(rightButton, android.R.anim.fade_out, false);
		this.animButton(leftButton, android.R.anim.fade_out, false);
	}
	
	/**
	 * Display Buttons with an in animation 
	 */
	public void fadeInButtons(){
		this.animButton(rightButton, android.R.anim.fade_in, true);
		this.animButton(leftButton, android.R.anim.fade_in, true);
	}
	
	/**
	 * Set left and right button state. Can disable them
	 * @param left
	 * @param right
	 */
	public void setEnabled(boolean left, boolean right) {
		// Text colour follows the enabled state: the bar colour when enabled, grey when disabled.
		leftButton.setEnabled(left);
		if (left)
			leftButton.setTextColor(getResources().getColor(R.color.kw_bottom_navigation_bar_text_color_btn));
		else
			leftButton.setTextColor(getResources().getColor(R.color.grey));
		rightButton.setEnabled(right);
		if (right)
			rightButton.setTextColor(getResources().getColor(R.color.kw_bottom_navigation_bar_text_color_btn));
		else
			rightButton.setTextColor(getResources().getColor(R.color.grey));
	}
	
	/**
	 * Play an animation on a button and set it's state to enable or disable
	 * @param btn
	 * @param animId
	 * @param enable
	 */
	private void animButton(Button btn, int animId, Boolean enable){
		Animation anim = AnimationUtils.loadAnimation(contextActivity, animId);
		// setFillAfter keeps the final alpha, so faded-out buttons stay transparent while still
		// laid out; setEnabled(false) stops their clicks.
		anim.setFillAfter(true);
        btn.startAnimation(anim);
        btn.setEnabled(enable);
	}
	
}
