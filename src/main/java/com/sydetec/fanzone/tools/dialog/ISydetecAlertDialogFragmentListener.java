/*
 * Receives the alert fragment's button clicks, along with the tag given at creation and the
 * fragment itself.
 */
package com.sydetec.fanzone.tools.dialog;

/**
 *  Interface Name      ISydetecAlertDialogFragmentListener
 *
 *  SydetecAlertDialogFragment Listener
 *
 *
 **/
public interface ISydetecAlertDialogFragmentListener {
    public void doPositiveClick(String tag, final SydetecAlertDialogFragment dialogFragment);
    public void doNegativeClick(String tag, final SydetecAlertDialogFragment dialogFragment);
}
