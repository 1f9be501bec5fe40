/*
 * Shows a non-cancelable dialog with a countdown indicator and optional text, and tells an
 * AutoCloseDialogListener when the delay runs out or the user taps the indicator. Callers set the
 * delay, text and listener, then call displayAutoCloseProgress; onActivityCreated starts a Timer
 * and, on API 11 and up, a circular progress animation of the same length. Nothing here dismisses
 * the dialog, so closing is left to the listener.
 */
package com.sydetec.android.components.dialog;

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

import com.sydetec.android.components.views.ProgressCircular;
import com.sydetec.android.templates.R;

import java.util.Timer;
import java.util.TimerTask;

public class AutoCloseDialog extends DialogFragment {

    /**
     * Milliseconds, so five seconds.
     */
    private static final long AUTO_CLOSE_DIALOG_DELAY_DEFAULT = 5000;
    private Timer timer = null;
    private ProgressBar autoCloseProgressSpin = null;
    private ProgressCircular autoCloseProgress = null;
    private ViewGroup autoCloseLayout = null;
    private TextView autoCloseCountDownDisplay = null;
    /**
     * Set on a tap-driven cancel so that onAnimationEnd, which also runs after a cancel, keeps the
     * indicator hidden.
     */
    private boolean autoCloseAnimationCancelled = false;
    private AutoCloseDialogListener listener = null;
    /**
     * Nothing here resets it, so repeat calls on one instance are ignored.
     */
    private boolean displaying = false;
    private String autoCloseCountDownDisplayText = null;
    private long autoCloseDelay = AUTO_CLOSE_DIALOG_DELAY_DEFAULT;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.kw_auto_close_dialog, null);

        autoCloseProgress = (ProgressCircular) layout.findViewById(R.id.auto_close_dialog_progress);
        autoCloseProgressSpin = (ProgressBar) layout.findViewById(R.id.auto_close_dialog_progress_spin);
        autoCloseLayout = (ViewGroup) layout.findViewById(R.id.auto_close_dialog_layout);
        autoCloseCountDownDisplay = (TextView) layout.findViewById(R.id.auto_close_dialog_count_down);

        // Hidden until onActivityCreated starts the countdown.
        autoCloseLayout.setVisibility(View.GONE);

        return layout;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Builds the dialog directly with the custom theme, around the view from onCreateView.
        Dialog dialog = new Dialog(getActivity(), R.style.AutoCloseDialogTheme);

        dialog.setContentView(onCreateView(dialog.getLayoutInflater(), null, savedInstanceState));

        return dialog;
    }

    public void displayAutoCloseProgress(FragmentManager fragmentManager) {
        if (!displaying) {
            show(fragmentManager, getTag());
            displaying = true;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Back and outside touches do not close it, leaving the timer and tap callbacks to drive
        // what happens next.
        setCancelable(false);
        // A new Timer per call; the tap handlers cancel it so onCountDownEnded is not delivered
        // after a tap.
        timer = new Timer();

        autoCloseLayout.setVisibility(View.VISIBLE);
        autoCloseAnimationCancelled = false;
        autoCloseCountDownDisplay.setText(autoCloseCountDownDisplayText);

        // ObjectAnimator needs API 11; older devices fall back to an indeterminate spinner that
        // does not track elapsed time.
        if (Build.VERSION.SDK_INT >= 11) {

            autoCloseProgressSpin.setVisibility(View.GONE);
            autoCloseProgress.setVisibility(View.VISIBLE);

            // Progress runs from 0 to 360 over the full delay, so with the 5000 ms default it
            // reaches 180 at 2.5 seconds and completes when the timer fires.
            autoCloseProgress.setMaxProgress(360);
            final ObjectAnimator progressAnimation = ObjectAnimator.ofInt(autoCloseProgress, "progress", 0, 360);
            progressAnimation.setDuration(getAutoCloseDelay());
            progressAnimation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    autoCloseAnimationCancelled = false;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if(autoCloseAnimationCancelled){
                        autoCloseLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    autoCloseLayout.setVisibility(View.GONE);
                    autoCloseAnimationCancelled = true;
                }
            });
            progressAnimation.start();

            autoCloseLayout.setOnClickListener(new View.OnClickListener() {

                @Override public void onClick(View v) {
                    // Cancelling the animation hides the indicator through onAnimationCancel;
                    // cancelling the timer stops the countdown callback.
                    progressAnimation.cancel();
                    timer.cancel();
                    if (getListener() != null) {
                        getListener().onDialogTapped(AutoCloseDialog.this);
                    }
                }
            });

        } else {

            autoCloseProgressSpin.setVisibility(View.VISIBLE);
            autoCloseProgress.setVisibility(View.GONE);
            autoCloseLayout.setOnClickListener(new View.OnClickListener() {

                @Override public void onClick(View v) {
                    timer.cancel();
                    if (getListener() != null) {
                        getListener().onDialogTapped(AutoCloseDialog.this);
                    }
                }
            });

        }

        // The task runs on the Timer's background thread, so the callback is posted to the UI
        // thread; a null activity means the fragment is detached, and the callback is dropped.
        timer.schedule(new TimerTask() {
            @Override public void run() {

                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override public void run() {
                        if (getListener() != null) {
                            getListener().onCountDownEnded(AutoCloseDialog.this);
                        }
                    }
                });

            }
        }, getAutoCloseDelay());

    }

    public long getAutoCloseDelay() {
        return autoCloseDelay;
    }

    /**
     * Read in onActivityCreated, so it must be set before the dialog is shown.
     */
    public void setAutoCloseDelay(long autoCloseDelay) {
        this.autoCloseDelay = autoCloseDelay;
    }

    /**
     * Applied to the countdown label in onActivityCreated; null leaves the label empty.
     */
    public void setAutoCloseDisplayText(String text) {
        this.autoCloseCountDownDisplayText = text;
    }

    public AutoCloseDialogListener getListener() {
        return listener;
    }

    public void setListener(AutoCloseDialogListener listener) {
        this.listener = listener;
    }
}
