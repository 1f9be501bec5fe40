/*
 * Runs the browser step of Twitter's OAuth sign-in inside a dialog. onCreate builds a full-size
 * WebView, loads authUrl, and lets TwitterWebViewClient watch each navigation. A navigation to a
 * URL that starts with callbackUrl ends the flow through onComplete. A load error or a cancel ends
 * it through onError.
 */
package com.sydetec.android.sdk.remote.twitter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the Twitter authorization page in a WebView. When the page redirects to the callback URL
 * the dialog closes and the listener gets that full URL, which holds the oauth_verifier. A
 * WebView error or a cancel reaches the listener's onError.
 */
public class TwitterDialog extends Dialog {
    private String authUrl;
    private String callbackUrl;
    private TwitterDialogListener listener;

    public interface TwitterDialogListener {
        void onComplete(String value);

        void onError(String value);
    }

    public TwitterDialog(Context context, String authUrl, TwitterDialogListener listener, String callbackUrl) {
        super(context);
        this.authUrl = authUrl;
        this.listener = listener;
        this.callbackUrl = callbackUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        WebView webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new TwitterWebViewClient());
        setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // A cancel, for example from the back key, gives the listener the fixed text
                // "Cancelled" instead of a URL.
                listener.onError("Cancelled");
            }
        });

        webView.loadUrl(authUrl);
    }

    private class TwitterWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // This is a prefix match, so the callback URL still matches with its query string
            // appended. Returning true stops the WebView from loading that URL itself.
            if (url.startsWith(callbackUrl)) {
                dismiss();
                listener.onComplete(url);
                return true;
            }
            // Returning false lets the WebView load every other page as usual.
            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The dialog closes before the listener runs, just as on success.
            dismiss();
            listener.onError(description);
        }
    }
}
