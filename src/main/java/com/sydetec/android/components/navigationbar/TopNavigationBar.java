/*
 * Builds a top bar by inflating a layout into this RelativeLayout and caching its left and right
 * image buttons, its left and right text buttons, and its title and subtitle views. Every
 * constructor runs initTopNavigationBar, so these fields are looked up before any setter can run.
 * The setLeft and setRight methods show a built-in button, give it a drawable or label and attach
 * a listener. The remove and clear methods hide the buttons again. setRightButton and
 * setRightImageButton instead add an outside view at the right edge, hide both built-in right
 * buttons and remember that view so the next call can take it out.
 */
package com.sydetec.android.components.navigationbar;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydetec.android.templates.R;

public class TopNavigationBar extends RelativeLayout {

    /**
     * Starts as null and is filled by initTopNavigationBar; setTitle checks it for null before
     * use.
     */
    protected TextView titleTextView = null;

    protected TextView subtitleTextView = null;

    protected ImageButton rightImageButton;

    protected ImageButton leftImageButton;

    protected Button rightTextButton;

    protected Button leftTextButton;

	private Context contextActivity;

	private LayoutInflater inflater;

    /**
     * Outside views added by setRightButton and setRightImageButton, kept so that the next call to
     * either one can remove the earlier view from this layout.
     */
    protected Button altRightTextButton;
    protected ImageButton altRightImageButton;
	
	public TopNavigationBar(Context context) {
		super(context);
		initTopNavigationBar(context);
	}
	
	public TopNavigationBar(final Context context, final AttributeSet attributeSet) {
		super(context, attributeSet);
		initTopNavigationBar(context);
	}
	
	public TopNavigationBar(final Context context, final AttributeSet attributeSet, final int i) {
		super(context, attributeSet, i);
		initTopNavigationBar(context);
	}
	
	/**
	 * Inflating with this view as root attaches the children straight into this RelativeLayout and
	 * returns this layout itself, so both forms of findViewById below search the same tree.
	 */
	public void initTopNavigationBar(final Context context) {
		
		contextActivity = context;
		inflater = (LayoutInflater) contextActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View topBar = inflater.inflate(R.layout.kw_top_navigation_bar, this);

        leftImageButton = (ImageButton) topBar.findViewById(R.id.topnavigationbar_left_imagebutton);
        leftTextButton = (Button) topBar.findViewById(R.id.topnavigationbar_left_textbutton);
        rightTextButton = (Button) topBar.findViewById(R.id.topnavigationbar_right_textbutton);
        rightImageButton = (ImageButton) topBar.findViewById(R.id.topnavigationbar_right_imagebutton);

        titleTextView = (TextView) findViewById(R.id.topnavigationbar_title);
        subtitleTextView = (TextView) findViewById(R.id.topnavigationbar_subtitle);
	}

    /**
     * A non-null subtitle is shown only if it has non-whitespace text; "  " is set but made GONE,
     * so it takes no space. A null subtitle clears the text and makes the view INVISIBLE, which
     * still reserves its space.
     */
    public void setSubTitle(String subTitle) {
        if (subtitleTextView != null && subTitle != null) {
            subtitleTextView.setText(subTitle);

            if (subTitle.trim().length() != 0) {
                subtitleTextView.setVisibility(View.VISIBLE);
            } else {
                subtitleTextView.setVisibility(View.GONE);
            }

        }
        else if (subtitleTextView != null) {
            subtitleTextView.setText(null);
            subtitleTextView.setVisibility(View.INVISIBLE);
        }
    }
	
	/**
	 * Null clears the text; unlike the subtitle, the title's visibility is never changed here.
	 */
	public void setTitle(String title) {
        if (titleTextView != null && title != null) {
            titleTextView.setText(title);
        }
        else if (titleTextView != null) {
           titleTextView.setText(null);
        }
	}
	
	/**
	 * Returns whether the button existed. The listener is attached only when both it and the
	 * button are non-null, so passing null keeps any earlier listener.
	 */
	public boolean setLeftImageButton(int topNavigationButtonRef, View.OnClickListener onClickListener) {
		boolean ret = setImageButton(topNavigationButtonRef, leftImageButton);
		registerListener(onClickListener, leftImageButton);
		return ret;
	}
	
	public boolean setLeftTextButton(String label, View.OnClickListener onClickListener) {
		boolean ret = setTextButton(label, leftTextButton);
		registerListener(onClickListener, leftTextButton);
		return ret;
	}

    public boolean setRightTextButton(String label, View.OnClickListener onClickListener) {
        boolean ret = setTextButton(label, rightTextButton);
        registerListener(onClickListener, rightTextButton);
        return ret;
    }
    
    /**
     * Changes and shows the right label but keeps whatever click listener was registered before.
     */
    public boolean setRightTextButton(String label) {
        boolean ret = setTextButton(label, rightTextButton);
        return ret;
    }

	public boolean setRightImageButton(int topNavigationButtonRef, View.OnClickListener onClickListener) {
		boolean ret = setImageButton(topNavigationButtonRef, rightImageButton);
		registerListener(onClickListener, rightImageButton);
		return ret;
	}	
	
	/**
	 * A null listener is ignored rather than cleared, so an existing listener stays attached.
	 */
	public void registerListener(View.OnClickListener onClickListener, View imageButton) {
		if (imageButton != null && onClickListener != null) {
			imageButton.setOnClickListener(onClickListener);
		}
	}
	
	/**
	 * INVISIBLE rather than GONE, so the hidden button still takes its space in the layout.
	 */
	public void removeLeftImageButton() {
		leftImageButton.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Also drops the label; the click listener stays attached and becomes active again once the
	 * button is shown.
	 */
	public void removeLeftTextButton() {
		leftTextButton.setVisibility(View.INVISIBLE);
		leftTextButton.setText(null);
	}
	
	public void removeRightImageButton() {
		rightImageButton.setVisibility(View.INVISIBLE);		
	}

    public void removeRightTextButton() {
        rightTextButton.setVisibility(View.INVISIBLE);
        rightTextButton.setText(null);
    }	
	
    public void setLeftImageButtonEnabled(boolean enabled){
        leftImageButton.setEnabled(enabled);
    }
    
    /**
     * Negative ids are skipped, while zero passes the check and goes to setBackgroundResource,
     * which removes the background.
     */
    public void setRightTextButtonBackground(int resourceRef) {
    	if (resourceRef > -1) {
    		rightTextButton.setBackgroundResource(resourceRef);
    	}
    }
	/**
	 * Returns false and changes nothing when the button is null. Otherwise the button is shown and
	 * the drawable is loaded through its Resources, which throws if the id does not exist.
	 */
	private boolean setImageButton(int topNavigationButtonRef, ImageButton imageButton) {
		boolean result = false;
		if (imageButton != null) {
			imageButton.setVisibility(View.VISIBLE);
			Resources resources = imageButton.getResources();
			imageButton.setImageDrawable(resources.getDrawable(topNavigationButtonRef));
			result = true;
		}
		return result;
	}
	
	
	/**
	 * Same contract as setImageButton: false only for a null button, and a null label shows the
	 * button with empty text.
	 */
	private boolean setTextButton(String label, Button textButton) {
        boolean result = false;
        if (textButton != null) {
            textButton.setVisibility(View.VISIBLE);            
            textButton.setText(label);
            result = true;
        }
        return result;
    }
	
	
    /**
     * Enabled text is drawn white and disabled text uses a separate colour resource; the
     * background is left as it is.
     */
    public void setRightTextButtonEnabled(boolean enabled){
        rightTextButton.setEnabled(enabled);
        if (enabled == true){
        	rightTextButton.setTextColor(rightTextButton.getResources().getColor(android.R.color.white));
        } else {
        	rightTextButton.setTextColor(rightTextButton.getResources().getColor(R.color.kw_top_navigation_bar_disable_button_text));
        }
    }

	/**
	 * Clear the entire top bar except for the menu button
	 */
	public void clearTopBarExceptMenuButton() {
		// Leaves the right image button, which setMenuButtonVisible treats as the menu button, as
		// it was; the text buttons are only hidden and keep their labels and listeners.
		leftImageButton.setVisibility(View.INVISIBLE);
		leftTextButton.setVisibility(View.INVISIBLE);
		rightTextButton.setVisibility(View.INVISIBLE);
        titleTextView.setText(null);
        subtitleTextView.setText(null);
        // GONE matches what setSubTitle does for a blank subtitle, so the cleared subtitle takes
        // no space.
        subtitleTextView.setVisibility(GONE);
	}

	/**
	 * Clear the entire content of the top bar, including menu button (if there's one)
	 */
	public void clearTopBar() {
        // Does what clearTopBarExceptMenuButton does and also hides the right image button.
        rightImageButton.setVisibility(View.INVISIBLE);
		leftImageButton.setVisibility(View.INVISIBLE);
		leftTextButton.setVisibility(View.INVISIBLE);
		rightTextButton.setVisibility(View.INVISIBLE);
        titleTextView.setText(null);
        subtitleTextView.setText(null);
        subtitleTextView.setVisibility(GONE);
	}

    /**
     * The built-in left button is returned typed as ImageView; ImageButton is a subclass, so
     * callers can cast it back.
     */
    public ImageView getLeftImageButton() {
        return leftImageButton;
    }

	/**
	 * Switches the left image button between VISIBLE and INVISIBLE without touching its drawable
	 * or listener.
	 */
	public void setSettingsButtonVisible(boolean isVisible) {
		leftImageButton.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
	}

	public void setMenuButtonVisible(boolean isVisible) {
		rightImageButton.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Unlike registerListener, null is passed straight through, so it removes the click handler.
	 */
	public void setMenuButtonListener(View.OnClickListener onClickListener) {
		rightImageButton.setOnClickListener(onClickListener);
	}

    /**
     * The given params replace any the view already had: the view is pinned to the right edge,
     * centred vertically, with a 10-pixel right margin. The view must not already have a parent,
     * or addView throws.
     */
    protected void addRightNavigationItem(View view) {
        if (view != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.setMargins(0, 0, 10, 0);
            view.setLayoutParams(params);
            addView(view);
        }
    }

    /**
     * First removes whichever outside right view was added before, then either puts the new button
     * in place of the built-in right buttons or, for null, shows the built-in right image button
     * again. For example, setRightImageButton(a) followed by setRightButton(b) takes a out of the
     * layout and adds b.
     */
    public void setRightButton(Button rightButton) {
        if (altRightTextButton != null) {
            removeView(altRightTextButton);
        }

        if (altRightImageButton != null) {
            removeView(altRightImageButton);
        }

        altRightTextButton = rightButton;
        if (rightButton != null) {
            removeRightImageButton();
            removeRightTextButton();
            addRightNavigationItem(rightButton);
        } else {
            setMenuButtonVisible(true);
        }
    }

    /**
     * Works the same way as setRightButton but for an image button; after a null call, no outside
     * view remains and the built-in right image button is visible.
     */
    public void setRightImageButton(ImageButton imageButton) {
        if (altRightTextButton != null) {
            removeView(altRightTextButton);
        }

        if (altRightImageButton != null) {
            removeView(altRightImageButton);
        }

        altRightImageButton = imageButton;
        if (imageButton != null) {
            removeRightImageButton();
            removeRightTextButton();
            addRightNavigationItem(imageButton);
        } else {
            setMenuButtonVisible(true);
        }
    }

    /**
     * Returns the outside image button from setRightImageButton, not the built-in right image
     * button, so it is null until one has been set.
     */
    public ImageButton getRightImageButton() {
        return altRightImageButton;
    }
}
