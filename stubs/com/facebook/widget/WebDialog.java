/*
 * Stand-in for the Facebook Android SDK 3.x WebDialog (the app-request dialog built with
 * RequestsDialogBuilder): a plain dialog, without a web page, that shows the request's title and
 * message with Send and Cancel buttons. Send completes with values holding a request id and the
 * "to" parameter; Cancel, Back or a session that is not open complete with a FacebookException.
 */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.Session;

import java.util.concurrent.atomic.AtomicLong;

public class WebDialog extends Dialog {

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    public static class RequestsDialogBuilder {
        private final Context context;
        private final Session session;
        private final Bundle parameters;
        private OnCompleteListener listener;

        public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
            this.context = context;
            this.session = session;
            this.parameters = parameters != null ? new Bundle(parameters) : new Bundle();
        }

        public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(context, session, parameters, listener);
        }
    }

    /**
     * Request ids come from this process-wide counter, starting at 1 and shared by all dialogs, so
     * no server knows them.
     */
    private static final AtomicLong nextRequestId = new AtomicLong(1);

    private final Session session;
    private final Bundle parameters;
    private final OnCompleteListener listener;
    private boolean completed;

    private WebDialog(Context context, Session session, Bundle parameters, OnCompleteListener listener) {
        super(context);
        this.session = session;
        this.parameters = parameters;
        this.listener = listener;

        String title = parameters.getString("title");
        setTitle(title != null ? title : "Facebook");

        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);

        TextView message = new TextView(context);
        message.setText(parameters.getString("message"));
        content.addView(message);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button cancel = new Button(context);
        cancel.setText("Cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        Button send = new Button(context);
        send.setText("Send");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        buttons.addView(cancel);
        buttons.addView(send);
        content.addView(buttons);
        setContentView(content);

        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // A plain FacebookException, where the SDK gives a
                // FacebookOperationCanceledException, so code cannot tell a cancel from an error
                // by its type.
                complete(null, new FacebookException("The user canceled the request"));
            }
        });
    }

    private void send() {
        // The session is checked only when Send is pressed, after the dialog has shown.
        if (session == null || !session.isOpened()) {
            complete(null, new FacebookException("The request needs an open session"));
        } else {
            Bundle values = new Bundle();
            values.putString("request", String.valueOf(nextRequestId.getAndIncrement()));
            values.putString("to", parameters.getString("to"));
            complete(values, null);
        }
        dismiss();
    }

    private void complete(Bundle values, FacebookException error) {
        if (completed) {
            return;
        }
        completed = true;
        if (listener != null) {
            listener.onComplete(values, error);
        }
    }
}
