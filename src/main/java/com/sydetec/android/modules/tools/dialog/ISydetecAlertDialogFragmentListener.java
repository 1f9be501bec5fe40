/*
 * Callbacks a SydetecAlertDialogFragment sends when its OK or Cancel button is pressed, with the
 * dialog's tag.
 */
package com.sydetec.android.modules.tools.dialog;

public interface ISydetecAlertDialogFragmentListener {
    public void doPositiveClick(String tag, SydetecAlertDialogFragment dialog);
    public void doNegativeClick(String tag, SydetecAlertDialogFragment dialog);
}
