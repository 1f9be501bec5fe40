/*
 * Placeholder panel that shows an icon and a message chosen by EmptyViewType, plus an optional
 * progress spinner, and fades its wrapper in and out. show and hide each lazily create one
 * ObjectAnimator on the wrapper's alpha. They share a listener that keeps isVisible current, and
 * because that flag is set when an animation starts, a repeated call during a fade is ignored.
 */
package com.sydetec.fanzone.tools.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydetec.apps.fanzone.R;
import com.sydetec.android.components.animations.AbstractSydetecAnimatorListener;

public class EmptyView extends RelativeLayout {

    /**
     * Each constant pairs a drawable with a message string resource, both applied by setType.
     */
    public enum EmptyViewType {
        LobbyLive(R.drawable.icon_empty_lobby, R.string.empty_view_lobby_live_message),
        LobbyScheduled(R.drawable.icon_empty_lobby, R.string.empty_view_lobby_scheduled_message);

        private int imageRes;
        private int stringRes;

        EmptyViewType(int imageRes, int stringRes) {
            this.imageRes = imageRes;
            this.stringRes = stringRes;
        }
    }

    private ObjectAnimator alphaAnimIn;
    private ObjectAnimator alphaAnimOut;
    private ProgressBar loader;
    private ImageView image;
    private TextView message;
    private View wrapper;

    public EmptyView(Context context) {
        super(context);
        init();
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EmptyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.empty_view, this);
        wrapper = findViewById(R.id.empty_view_wrapper);
        message = (TextView) findViewById(R.id.empty_view_message);
        image = (ImageView) findViewById(R.id.empty_view_image);
        loader = (ProgressBar) findViewById(R.id.empty_view_loader);
        // isVisible starts true, so this zero-length fade-out runs and leaves the view hidden from
        // creation.
        hide(0);
    }

    public void setType(EmptyViewType type) {
        message.setText(type.stringRes);
        image.setImageResource(type.imageRes);
    }

    public void showLoader() {
        loader.setVisibility(VISIBLE);
    }

    public void show() {
        show(300);
    }

    private void show(long duration) {
        loader.setVisibility(INVISIBLE);
        // Runs only when hidden and not already fading in; a running fade-out is cancelled first,
        // and the new animation starts from alpha 0 whatever the current alpha is.
        if (!isVisible && (alphaAnimIn == null || !alphaAnimIn.isRunning())) {
            if(alphaAnimOut != null && alphaAnimOut.isRunning()){
                alphaAnimOut.cancel();
            }
            if(alphaAnimIn == null) {
                alphaAnimIn = ObjectAnimator.ofFloat(wrapper, "alpha", 0.0f, 1.0f);
                alphaAnimIn.addListener(alphaFadeListener);
            }
            alphaAnimIn.setDuration(duration);
            alphaAnimIn.start();
        }
    }

    public void hide() {
        hide(300);
    }

    private void hide(long duration) {
        loader.setVisibility(INVISIBLE);
        // Mirror of show: a hide during a fade-in cancels it and fades from alpha 1 down to 0.
        if (isVisible && (alphaAnimOut == null || !alphaAnimOut.isRunning())) {
            if(alphaAnimIn != null && alphaAnimIn.isRunning()){
                alphaAnimIn.cancel();
            }
            if(alphaAnimOut == null) {
                alphaAnimOut = ObjectAnimator.ofFloat(wrapper, "alpha", 1.0f, 0.0f);
                alphaAnimOut.addListener(alphaFadeListener);
            }
            alphaAnimOut.setDuration(duration);
            alphaAnimOut.start();
        }
    }

    private Animator.AnimatorListener alphaFadeListener = new AbstractSydetecAnimatorListener() {

        public boolean animCancelled = false;

        @Override
        public void onAnimationEnd(Animator animator) {
            if(animCancelled) {
                animCancelled = false;
            }
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            animCancelled = true;
        }

        @Override
        public void onAnimationStart(Animator animator) {
            // Visibility flips when an animation starts, not when it ends, so two show calls in a
            // row start only one animation.
            isVisible = animator == alphaAnimIn;
        }
    };

    /**
     * Declared after the listener, but initialized before any constructor body calls init.
     */
    private boolean isVisible = true;

}
