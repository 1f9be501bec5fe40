package com.sydetec.fanzone.tools.dialog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydetec.apps.fanzone.R;
import com.sydetec.android.components.views.ProgressCircular;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows a countdown ring for autoCloseDelay ms, then calls onCountDownEnded; a tap first calls
 * onDialogTapped instead. Nothing in this class dismisses the dialog, so the listener must do it.
 */
public class AutoCloseDialog extends DialogFragment {

    private static final long AUTO_CLOSE_DIALOG_DELAY_DEFAULT = 5000L;

    private Timer timer = null;

    private ProgressBar autoCloseProgressSpin = null;
    private ProgressCircular autoCloseProgress = null;
    private ViewGroup autoCloseLayout = null;
    private TextView autoCloseCountDownDisplay = null;
    private boolean autoCloseAnimationCancelled = false;
    private IAutoCloseDialogListener listener = null;
    private boolean displaying = false;

    private String autoCloseCountDownDisplayText = null;
    private long autoCloseDelay = AUTO_CLOSE_DIALOG_DELAY_DEFAULT;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.game_auto_close_part, null);
        this.autoCloseProgress = (ProgressCircular) layout.findViewById(R.id.gameplay_auto_close_progress);
        this.autoCloseProgressSpin = (ProgressBar) layout.findViewById(R.id.gameplay_auto_close_progress_spin);
        this.autoCloseLayout = (ViewGroup) layout.findViewById(R.id.gameplay_auto_close_layout);
        this.autoCloseCountDownDisplay = (TextView) layout.findViewById(R.id.gameplay_auto_close_count_down);

        // Hidden until onActivityCreated starts the countdown.
        this.autoCloseLayout.setVisibility(View.GONE);

        return layout;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.AutoCloseDialogTheme);

        // Called directly so the view fields are bound before onActivityCreated uses them.
        dialog.setContentView(this.onCreateView(dialog.getLayoutInflater(), null, savedInstanceState));

        return dialog;
    }

    public void displayAutoCloseProgress(FragmentManager fragmentManager) {
        // The flag is never cleared, so this method shows an instance at most once.
        if (!this.displaying) {
            this.show(fragmentManager, this.getTag());
            this.displaying = true;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Back and outside touches cannot dismiss it; only the listener ends the dialog.
        this.setCancelable(false);

        // A fresh Timer each time, because a cancelled Timer cannot schedule again.
        this.timer = new Timer();

        this.autoCloseLayout.setVisibility(View.VISIBLE);
        this.autoCloseAnimationCancelled = false;

        // The text is read only here, so it must be set before the dialog is shown.
        this.autoCloseCountDownDisplay.setText(this.autoCloseCountDownDisplayText);

        // ObjectAnimator needs API 11, so older devices get an indeterminate spinner, and only the
        // timer marks the end.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.autoCloseProgressSpin.setVisibility(View.GONE);
            this.autoCloseProgress.setVisibility(View.VISIBLE);
            // Progress runs 0 to 360 over the delay; with the 5000 ms default that is 72 per
            // second.
            this.autoCloseProgress.setMaxProgress(360);

            final ObjectAnimator progressAnimation = ObjectAnimator.ofInt(autoCloseProgress, "progress", 0, 360);
            // The same delay as the timer, so the ring fills just as onCountDownEnded is posted.
            progressAnimation.setDuration(this.getAutoCloseDelay()); // milliseconds

            progressAnimation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    autoCloseAnimationCancelled = false;
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // onAnimationEnd also follows a cancel, so the layout is hidden only then; a
                    // finished run leaves the ring full.
                    if (autoCloseAnimationCancelled) {
                        autoCloseLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    autoCloseLayout.setVisibility(View.GONE);
                    autoCloseAnimationCancelled = true;
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });

            progressAnimation.start();

            // Stopping the animation and timer before the callback keeps a pending
            // onCountDownEnded from following the tap, if the timer has not fired yet.
            this.autoCloseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stop the animation
                    progressAnimation.cancel();

                    // We'll clear the timer / cancel it if it hasn't fired yet.
                    timer.cancel();

                    // Hand control back to parent form here...
                    if (getListener() != null) {
                        getListener().onDialogTapped(AutoCloseDialog.this);
                    }
                }
            });

        } else {
            this.autoCloseProgressSpin.setVisibility(View.VISIBLE);
            this.autoCloseProgress.setVisibility(View.GONE);

            this.autoCloseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    timer.cancel();

                    if (getListener() != null) {
                        getListener().onDialogTapped(AutoCloseDialog.this);
                    }
                }
            });
        }

        /* We set up the timer that will fire upon completion of the selected animation thread */
        this.timer.schedule(new TimerTask() {
            // TimerTask runs on the Timer's background thread, so the callback is posted to the UI
            // thread.
            @Override
            public void run() {
                /* We hand the call to the parent form here */
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getListener() != null) {
                            getListener().onCountDownEnded(AutoCloseDialog.this);
                        }
                    }
                });

            }
        }, this.getAutoCloseDelay());
    }

    /**
     * Gets the auto close delay.
     *
     * @return The auto close delay in milliseconds.
     */
    public long getAutoCloseDelay() {
        return autoCloseDelay;
    }

    /**
     * Sets the auto close delay and defaults to AUTO_CLOSE_DIALOG_DELAY_DEFAULT
     *
     * @param autoCloseDelay The new delay in milliseconds.
     */
    public void setAutoCloseDelay(long autoCloseDelay) {
        // Read only when the countdown starts. It must not be negative, because Timer.schedule
        // rejects a negative delay; 0 fires at once.
        this.autoCloseDelay = autoCloseDelay;
    }


    /**
     * Sets a countdown display text that is shown in the dialog.
     *
     * @param text  The text to display.
     */
    public void setAutoCloseDisplayText(String text) {
        this.autoCloseCountDownDisplayText = text;
    }

    /**
     * Returns a reference to the listener that will be
     * called back to when the dialog window is tapped by
     * the user or the count down ends.
     *
     * @return IAutoCloseDialogListener reference or null.
     */
    public IAutoCloseDialogListener getListener() {
        return this.listener;
    }

    /**
     * Sets a reference to the listener that will be
     * called back to when the dialog window is tapped by
     * the user or the count down ends.
     *
     * @param listener The listener reference to set.
     */
    public void setListener(IAutoCloseDialogListener listener) {
        // May be null; both callbacks check before calling.
        this.listener = listener;
    }
}
