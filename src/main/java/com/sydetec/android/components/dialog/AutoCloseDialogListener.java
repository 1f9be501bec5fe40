/*
 * Called on the UI thread when the countdown expires or the user taps.
 */
package com.sydetec.android.components.dialog;

public interface AutoCloseDialogListener {

    public void onCountDownEnded(AutoCloseDialog dialog);

    public void onDialogTapped(AutoCloseDialog dialog);
}
