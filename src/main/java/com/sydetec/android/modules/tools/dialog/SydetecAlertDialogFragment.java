/*
 * Builds a simple alert dialog fragment. Title, message, icon and the cancel-button flag travel in
 * the arguments bundle, while the tag and listener are kept only in fields. The newInstance
 * overloads fill in defaults such as the system alert icon, the title as tag and no listener, and
 * every one ends in the six-argument version. onCreateDialog reads the bundle back, adds an OK
 * button and an optional Cancel button, and sends clicks to the listener if one is set, else to
 * the host activity when it implements the listener interface, else nowhere.
 */
package com.sydetec.android.modules.tools.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.sydetec.android.modules.R;

public class SydetecAlertDialogFragment extends DialogFragment {

    private static final String KDF_TITLE = "SydetecDialogFragment_title";
    private static final String KDF_MESSAGE = "SydetecDialogFragment_message";
    private static final String KDF_ICON = "SydetecDialogFragment_icon";
    private static final String KDF_ADD_CANCEL = "SydetecDialogFragment_addCancelButton";

    /**
     * Handed back in each callback so one listener can tell several dialogs apart.
     */
    private String tag = null;
    private ISydetecAlertDialogFragmentListener listener = null;

    public static SydetecAlertDialogFragment newInstance(String title, String message, int iconResource, boolean addCancel) {
        // The title doubles as the tag, e.g. a dialog titled "Error" reports tag "Error" in its
        // callbacks.
        SydetecAlertDialogFragment frag = newInstance(title, message, iconResource, addCancel, title, null);

        return frag;
    }

    public static SydetecAlertDialogFragment newInstance(String title, String message, int iconResource, boolean addCancel, String tag, ISydetecAlertDialogFragmentListener listener) {
        SydetecAlertDialogFragment frag = new SydetecAlertDialogFragment();
        Bundle args = new Bundle();
        args.putString(KDF_TITLE, title);
        args.putString(KDF_MESSAGE, message);
        args.putInt(KDF_ICON, iconResource);
        args.putBoolean(KDF_ADD_CANCEL, addCancel);
        frag.setArguments(args);
        frag.tag = tag;
        frag.listener = listener;
        return frag;
    }

    public static SydetecAlertDialogFragment newInstance(String title, String message, boolean addCancel) {
        // Uses the platform's standard alert drawable as the icon.
        return newInstance(title, message, android.R.drawable.ic_dialog_alert, addCancel);
    }

    public static SydetecAlertDialogFragment newInstance(String title, String message, ISydetecAlertDialogFragmentListener listener) {
        SydetecAlertDialogFragment frag = newInstance(title, message, android.R.drawable.ic_dialog_alert, false);
        // The four-argument overload always sets a null listener, so the given one is assigned
        // afterwards; the tag stays equal to the title.
        frag.listener = listener;
        return frag;
    }

    /**
     * Lets a caller attach or replace the listener after construction, since it is not part of the
     * arguments bundle.
     */
    public void setListener(ISydetecAlertDialogFragmentListener aListener) {
        listener = aListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        String title = getArguments().getString(KDF_TITLE);
        String message = getArguments().getString(KDF_MESSAGE);
        int icon = getArguments().getInt(KDF_ICON);
        boolean addCancel = getArguments().getBoolean(KDF_ADD_CANCEL);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                // An explicit listener wins; the host activity is asked only when none is set, and
                // a click with neither does nothing beyond the dialog's own behaviour.
                if (listener != null)
                    listener.doPositiveClick(tag, SydetecAlertDialogFragment.this);
                else {
                    Activity activity = getActivity();
                    if (activity instanceof  ISydetecAlertDialogFragmentListener)
                        ((ISydetecAlertDialogFragmentListener) activity).doPositiveClick(tag, SydetecAlertDialogFragment.this);
                }
            }
        });

        // Without the flag the dialog shows only the OK button, so doNegativeClick is never
        // called.
        if (addCancel) {
            builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {
                    if (listener != null)
                        listener.doNegativeClick(tag, SydetecAlertDialogFragment.this);
                    else {
                        Activity activity = getActivity();
                        if (activity instanceof  ISydetecAlertDialogFragmentListener)
                            ((ISydetecAlertDialogFragmentListener) activity).doNegativeClick(tag, SydetecAlertDialogFragment.this);
                    }
                }
            });
        }

        // Passing a negative icon value such as -1 leaves the dialog without an icon.
        if (icon > -1)
            builder.setIcon(icon);

        return builder.create();
    }
}
