package com.sydetec.android.components.animations;

import android.animation.Animator;

/**
 * Animator listener with empty callbacks, so a subclass overrides only the ones it needs.
 */
public abstract class AbstractSydetecAnimatorListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
