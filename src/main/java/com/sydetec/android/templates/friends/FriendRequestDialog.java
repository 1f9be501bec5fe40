/*
 * Shows an AlertDialog whose content is replaced, when the dialog is created, by a layout holding
 * a top navigation bar, whose title is then set from a string resource.
 */
package com.sydetec.android.templates.friends;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.sydetec.android.components.navigationbar.TopNavigationBar;
import com.sydetec.android.templates.R;

public class FriendRequestDialog extends AlertDialog {

	public FriendRequestDialog(Context context) {
		super(context);
	}

	public FriendRequestDialog(Context context, int theme) {
		super(context, theme);
	}

	public FriendRequestDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the lookup below, since the navigation bar is found only
        // inside this content; otherwise setTitle would be called on null.
        setContentView(R.layout.sydetec_request_friend_dialog);
        
        TopNavigationBar topNavigationBar = (TopNavigationBar)findViewById(R.id.sydetec_top_navigation_bar);
        topNavigationBar.setTitle(getContext().getString(R.string.kw_friend_request_dialog_title));
        
        
    }
}
