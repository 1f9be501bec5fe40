package com.sydetec.android.components.tooltips;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sydetec.android.sdk.SydetecUtils;
import com.sydetec.android.templates.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Popup announcing new questions. It dismisses itself 5 seconds after the last show or count
 * update. Taps on it go to the delegate.
 */
public class NewQuestionsTooltip implements View.OnClickListener {

	//Member attributes
	private PopupWindow popupWindow;
	private TextView title;
	private Resources resources;
	private Delegate delegate;
	private TextAppearanceSpan textAppearanceSpan;
    private Timer timer = new Timer();


	public NewQuestionsTooltip(Context context) {
		//Inflate popup window layout
		this.textAppearanceSpan = new TextAppearanceSpan(context, R.style.kw_text_white_medium_bold);
		this.resources = context.getResources();
		
		View popupRootView = LayoutInflater.from(context).inflate(R.layout.kw_event_tooltips_new_questions, null);
		
		popupRootView.setOnClickListener(this);
		this.title = (TextView) popupRootView.findViewById(R.id.new_questions_tooltip_title);
		
		//Create the popup window
		this.popupWindow = new PopupWindow(new View(context));
		this.popupWindow.setContentView(popupRootView);
		this.popupWindow.setWidth(this.resources.getDimensionPixelSize(R.dimen.kw_event_tooltips_question_tooltip_width));
		this.popupWindow.setHeight(this.resources.getDimensionPixelSize(R.dimen.kw_event_tooltips_question_tooltip_height));
		this.popupWindow.setOutsideTouchable(true);
		this.popupWindow.setTouchable(true);
	}

	/**
	 * The timer restarts even when the popup is already showing, so repeated calls keep it up
	 * longer.
	 */
	public void show(final View anchor) {
        //Reset auto dismiss timer
        this.resetTimer();

        //If the anchor is valid and the popup window is not already showing, show tooltip
		if (anchor != null && !this.popupWindow.isShowing()) {
            //If the anchor is not laid out yet, show tooltip once the layout is done
            if (anchor.getHeight() == 0 && anchor.getWidth() == 0) {
                // A zero-size anchor is not laid out yet. The listener removes itself first so it
                // fires once, and then show rechecks everything.
                anchor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        anchor.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        show(anchor);
                    }
                });
            }

            //If anchor is laid out, show the popup window this way
            else {
                this.popupWindow.showAsDropDown(anchor, this.resources.getDimensionPixelSize(R.dimen.kw_event_tooltips_question_tooltip_left_offset), 0);
            }
		}
	}

	public void hide() {
        //Stop the auto dismiss timer
        this.timer.cancel();
        this.timer.purge();

        //Dismiss the popup window
		this.popupWindow.dismiss();
	}

	/**
	 * Counts above 1 use the plural string, and 0 and 1 use the singular one. The string must
	 * contain {{number}}. Otherwise startLocation is -1 and setSpan throws.
	 */
	public void setQuestionCount(int questionCount) {
		//Get the message string resource
		int messageStringKey = (questionCount > 1) ? 
		    R.string.kw_event_tooltips_new_question_message_plural : 
				R.string.kw_event_tooltips_new_question_message_single;
			
		String message = this.resources.getString(messageStringKey);
				
		//Calculate start position and formatted message based on string format
		String initToken = "{{number}}";
		int startLocation = message.indexOf(initToken);
		message = message.replace(initToken, String.valueOf(questionCount));
		
		//Build spannable string with formatted text  
		SpannableString styledText = new SpannableString(message);        
		// The span covers only the digits. For example, with count 12, "{{number}} new" becomes
		// "12 new" and the span runs from 0 to 2.
		styledText.setSpan(this.textAppearanceSpan, startLocation, startLocation + String.valueOf(questionCount).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		this.title.setText(styledText, TextView.BufferType.SPANNABLE);

        //Reset auto dismiss timer
        this.resetTimer();
	}
	
	@Override
	public void onClick(View v) {
        // Without a delegate, a tap does nothing and only the timer hides the popup.
        if (this.getDelegate() != null) {
            this.getDelegate().onQuestionsTooltipTouched(this);
        }
	}

    public static abstract interface Delegate {
        public abstract void onQuestionsTooltipTouched(NewQuestionsTooltip questionTooltip);
	}

    public Delegate getDelegate() {
        return delegate;
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    private void resetTimer(){
        //Reset auto dismiss timer
        this.timer.cancel();
        this.timer.purge();
        // A cancelled Timer cannot schedule again, so each reset creates a fresh one.
        this.timer = new Timer();
        this.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the timer's own thread, so the dismissal is handed to the
                // UI thread.
                SydetecUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        hide();
                    }
                });
            }
        }, 5000);
    }
}
