package com.sydetec.fanzone.tools.dialog;

/**
 * Interface that we use for calling back to the listener
 * of the AutoCloseDialog.
 */
public interface IAutoCloseDialogListener {
    /**
     * Called back to when the AutoCloseDialog has completed
     * counting down.
     *
     * @param dialog The dialog that has completed.
     */
    public void onCountDownEnded(AutoCloseDialog dialog);

    /**
     * Called back to when the AutoCloseDialog has been
     * tapped by the user.
     *
     * @param dialog The dialog that has been tapped.
     */
    public void onDialogTapped(AutoCloseDialog dialog);
}
