/*
 * Builds an AlertDialog from a title, message, icon and cancel flag that the factories store in
 * the arguments bundle, so they survive the fragment being recreated. The tag and listener are
 * plain fields set by the factories or setListener. A click goes to the listener when one is set.
 * Otherwise it goes to the hosting activity if that activity implements the listener interface,
 * and is dropped if neither applies. An OK button is always added; a cancel button is added only
 * when the flag is true.
 */
package com.sydetec.fanzone.tools.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.sydetec.apps.fanzone.R;

/**
 *  Class Name      SydetecAlertDialogFragment
 *
 *   General alert Dialog Fragment
 *
 *
 **/
public class SydetecAlertDialogFragment extends DialogFragment {
    private static final String KDF_TITLE = "SydetecDialogFragment_title";
    private static final String KDF_MESSAGE = "SydetecDialogFragment_message";
    private static final String KDF_ICON = "SydetecDialogFragment_icon";
    private static final String KDF_ADD_CANCEL = "SydetecDialogFragment_addCancelButton";

    /**
     * Passed back to every click callback. It is not stored in the arguments, so a fragment
     * recreated by the framework starts with null here and with no listener.
     */
    private String tag = null;

    private ISydetecAlertDialogFragmentListener listener = null;

    static public SydetecAlertDialogFragment newInstance(String title, String message, int iconResource, boolean addCancelButton){
        // Uses the title as the tag and sets no listener, so clicks fall back to the hosting
        // activity.
        SydetecAlertDialogFragment frag = newInstance(title, message, iconResource, addCancelButton, title, null);

        return frag;
    }

    static public SydetecAlertDialogFragment newInstance(String title, String message, int iconResource, boolean addCancelButton, String tag, ISydetecAlertDialogFragmentListener listener){
        SydetecAlertDialogFragment frag = new SydetecAlertDialogFragment();
        Bundle args = new Bundle();
        args.putString(KDF_TITLE, title);
        args.putString(KDF_MESSAGE, message);
        args.putInt(KDF_ICON, iconResource);
        args.putBoolean(KDF_ADD_CANCEL, addCancelButton);
        frag.setArguments(args);
        frag.tag = tag;
        frag.listener = listener;

        return frag;
    }

    static public SydetecAlertDialogFragment newInstance(String title, String message, boolean addCancelButton){
        // Uses the platform alert icon when no icon is given.
        return newInstance(title, message, android.R.drawable.ic_dialog_alert, addCancelButton);
    }

    static public SydetecAlertDialogFragment newInstance(String title, String message, ISydetecAlertDialogFragmentListener listener){
        // Never adds a cancel button, so this listener only ever receives doPositiveClick.
        SydetecAlertDialogFragment frag = newInstance(title, message, android.R.drawable.ic_dialog_alert, false);

        frag.listener = listener;

        return frag;
    }

    public void setListener(ISydetecAlertDialogFragmentListener aListener){
        this.listener = aListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Requires arguments, so the fragment must be created through one of the newInstance
        // factories.
        String title = getArguments().getString(KDF_TITLE);
        String message = getArguments().getString(KDF_MESSAGE);
        int icon = getArguments().getInt(KDF_ICON);
        boolean addCancel = getArguments().getBoolean(KDF_ADD_CANCEL);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if ( listener != null ) {
                    listener.doPositiveClick(tag, SydetecAlertDialogFragment.this);
                } else {
                    // Fallback when no listener is set. The callback is skipped silently if the
                    // activity does not implement the interface.
                    Activity a = getActivity();

                    if (a instanceof ISydetecAlertDialogFragmentListener) {
                        ((ISydetecAlertDialogFragmentListener) a)
                                .doPositiveClick(tag, SydetecAlertDialogFragment.this);
                    }
                }
            }
        });

        // Without this flag the dialog has only the OK button, and doNegativeClick can never be
        // called.
        if ( addCancel ) {
            builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    if ( listener != null ) {
                        listener.doNegativeClick(tag, SydetecAlertDialogFragment.this);
                    } else {
                        Activity a = getActivity();

                        if (a instanceof ISydetecAlertDialogFragmentListener) {
                            ((ISydetecAlertDialogFragmentListener) a)
                                    .doNegativeClick(tag, SydetecAlertDialogFragment.this);
                        }
                    }
                }
            });
        }

        // Any value of -1 or lower skips the icon. For example, passing -1 gives an iconless
        // dialog, while 0 or any other non-negative value is passed to setIcon.
        if ( icon > -1 ) {
            builder.setIcon(icon);
        }

        return builder.create();
    }
}
