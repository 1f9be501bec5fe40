package com.sydetec.fanzone.tools.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydetec.apps.fanzone.R;

/**
 * Top bar from navigation_top_bar with left and right image and text buttons, a title and a
 * subtitle.
 */
public class TopNavigationBar extends FrameLayout {

	private LayoutInflater inflater;
	
	protected Button leftTextButton, rightTextButton;
	protected ImageButton leftImageButton, rightImageButton;
	protected TextView titleTextView = null;
	protected TextView subtitleTextView = null;
	
	private Context contextActivity;

	public TopNavigationBar(Context context) {
		super(context);
		this.initTopNavigationBar(context);
	}
	
	public TopNavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initTopNavigationBar(context);
	}
	public TopNavigationBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initTopNavigationBar(context);
	}

	public void initTopNavigationBar(Context context){
		contextActivity = context;
		inflater = (LayoutInflater) contextActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// With this as root the layout's children are added to this view and this is returned, so
		// nabBar.findViewById and this.findViewById search the same tree.
		View nabBar = inflater.inflate(R.layout.navigation_top_bar, this);
		leftImageButton = (ImageButton) nabBar.findViewById(R.id.topnavigationbar_left_imagebutton);
		leftTextButton = (Button) nabBar.findViewById(R.id.topnavigationbar_left_textbutton);
		this.rightTextButton = (Button) nabBar.findViewById(R.id.topnavigationbar_right_textbutton);
		rightImageButton = (ImageButton) nabBar.findViewById(R.id.topnavigationbar_right_imagebutton);
		this.titleTextView = (TextView) this.findViewById(R.id.topnavigationbar_title);
		this.subtitleTextView = (TextView) this.findViewById(R.id.topnavigationbar_subtitle);

	}

    /**
     * Hide subtitle if it's null, otherwise display subtitle with the string subTitle in the topBar
     * @param subTitle
     */
	public void setSubTitle(String subTitle) {
		// Non-blank text is shown; blank text is set but GONE, taking no space; null clears the
		// text and makes it INVISIBLE, keeping its space. Nothing happens without a subtitle view.
		if (subtitleTextView != null && subTitle != null){
			this.subtitleTextView.setText(subTitle);
			if(subTitle.trim().length() != 0){
				this.subtitleTextView.setVisibility(View.VISIBLE);
			}else{
				this.subtitleTextView.setVisibility(View.GONE);
			}
		}else if(subtitleTextView != null){
			subtitleTextView.setText(null);
			subtitleTextView.setVisibility(View.INVISIBLE);
		}
	}

    /**
     * Clear title if it's null, otherwise display title with the string title in the topBar
     * @param title
     */
	public void setTitle(String title) {
		// Only the text changes; the title's visibility is left as it is.
		if (titleTextView != null && title != null){
			this.titleTextView.setText(title);
		}else if(titleTextView != null){
			titleTextView.setText(null);
		}
	}

    /**
     * Set left imageButton with a resourceId and attach a click listener
     * @param resourceId
     * @param listener
     * @return true if the left imageButton has been replaced and registered to the onClickListener
     */
	public boolean setLeftImageButton(int resourceId, OnClickListener listener) {
		// The return value only says whether the button exists; a null listener keeps the previous
		// one.
		boolean ret = this.setImageButton(resourceId, this.leftImageButton);
		this.registerListener(listener, this.leftImageButton);
		return ret;
	}
	
	/**
	 * Set left textbutton with a title and attache a click listener
	 * @param title
	 * @param listener
	 * @return true if left textbutton has been set with title and the OnClickListener
	 */
	public boolean setLeftTextButton(String title, OnClickListener listener) {
		boolean ret = this.setTextButton(title, this.leftTextButton);
		this.registerListener(listener, this.leftTextButton);
		return ret;
	}
	
	/**
	 * Set right textButton with a title and attache a click listener
	 * @param title
	 * @param listener
	 * @return true if right textbutton has been set with title and the OnClickListener
	 */
	public boolean setRightTextButton(String title, OnClickListener listener) {
		boolean ret = this.setTextButton(title, this.rightTextButton);
		this.registerListener(listener, this.rightTextButton);
		return ret;
	}
	
	/**
	 * Set right textButton with a title
	 * @param title
	 * @return true if right textbutton has been set with title
	 */
	public boolean setRightTextButton(String title) {
		// Keeps whatever listener the right text button already has.
		boolean ret = this.setTextButton(title, this.rightTextButton);
		return ret;
	}


    /**
     * Set right imageButton with a resourcedId and attache a click listener
     * @param resourceId
     * @param listener
     * @return true if Right imageButton has been set with resourceId and the OnClickListener
     */
	public boolean setRightImageButton(int resourceId, OnClickListener listener) {
		boolean ret = this.setImageButton(resourceId, this.rightImageButton);
		this.registerListener(listener, this.rightImageButton);
		return ret;
	}
	
	/**
	 * Attache a click listener to a view
	 * @param listener
	 * @param view
	 */
	public void registerListener(OnClickListener listener, View view) {
		// A null listener is ignored instead of clearing the current one.
		if(view != null && listener != null){
			view.setOnClickListener(listener);
		}
	}
	
	/**
	 * Set visibility to invisible for the leftImageButton
	 */
	public void removeLeftImageButton(){
		// INVISIBLE keeps the button's layout space.
		this.leftImageButton.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Set visibility to invisible for the leftTextButton and empty the text of leftTextButton
	 */
	public void removeLeftTextButton(){
		this.leftTextButton.setVisibility(View.INVISIBLE);
		this.leftTextButton.setText(null);
	}

	/**
	 * Set visibility to invisible for the rightImageButton
	 */
	public void removeRightImageButton(){
		this.rightImageButton.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Set visibility to invisible for the rightTextButton and empty the text of rightTextButton
	 */
	public void removeRightTextButton(){
		this.rightTextButton.setVisibility(View.INVISIBLE);
		this.rightTextButton.setText(null);
	}

    /**
     * This function disable the button but still visible
     * @param enabled
     */
    public void setLeftImageButtonEnabled(boolean enabled){
        this.leftImageButton.setEnabled(enabled);
    }

    /**
     * Set the background of the right text button with resourceId only
     * @param resourceId
     */
    public void setRightTextButtonBackground(int resourceId) {
        // Negative ids are skipped; 0 passes the check.
        if (resourceId > -1)
            this.rightTextButton.setBackgroundResource(resourceId);
    }

	/**
	 * Set an imageButton
	 * @param resourceId image drawable resource identifier
	 * @param button the button to attach the image
	 */
	private boolean setImageButton(int resourceId, ImageButton button) {
		boolean ret = false;
		if(button != null){
			// The button is made visible before the drawable is set; an unknown id throws
			// Resources.NotFoundException.
			button.setVisibility(View.VISIBLE);
			button.setImageDrawable(getResources().getDrawable(resourceId));
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Set a TextButton
	 * @param title title of the button
	 * @param button button to title
	 */
	private boolean setTextButton(String title, Button button) {
		boolean ret = false;
		if(button != null){
			button.setVisibility(View.VISIBLE);
			button.setText(title);
			ret = true;
		}
		return ret;
	}

	/**
	 * Enable or disable the right text button, greyed out when disabled
	 * @param skipButtonRightEnable status
     */
	public void setRightTextButtonEnabled(boolean skipButtonRightEnable){
		this.rightTextButton.setEnabled(skipButtonRightEnable);
		// White when enabled, grey when disabled.
		if (skipButtonRightEnable)
			this.rightTextButton.setTextColor(getResources().getColor(android.R.color.white));
		else
			this.rightTextButton.setTextColor(getResources().getColor(R.color.grey));
	}

	/**
	 * The left image button is left as it is; the right buttons keep their space, the subtitle
	 * takes none.
	 */
	public void clearTopBarExceptMenuButton() {
        this.rightImageButton.setVisibility(View.INVISIBLE);
        this.rightTextButton.setVisibility(View.INVISIBLE);
        this.titleTextView.setText(null);
        this.subtitleTextView.setText(null);
        this.subtitleTextView.setVisibility(View.GONE);
	}
	
	/**
	 * The same object as leftImageButton, typed as ImageView.
	 */
	public ImageView getLeftImageButton(){
		return this.leftImageButton;
	}

	public void setSettingsButtonVisible(boolean visible) {
		this.rightImageButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

    public void setMenuButtonVisible(boolean visible) {
        this.leftImageButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

	/**
	 * Unlike registerListener, a null listener here removes the click handler.
	 */
	public void setMenuButtonListener(OnClickListener listener) {
		this.leftImageButton.setOnClickListener(listener);
	}
}
