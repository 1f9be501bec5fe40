/*
 * Dispatches each received Message to a subclass callback: arg1 of zero calls resultOK, and any
 * other value calls resultError with that code as decimal text.
 */
package com.belmenia.handlers;

import android.os.Handler;
import android.os.Message;

public abstract class CarnivalEventsHandler extends Handler {
    public abstract void resultError(String error);

    public abstract void resultOK();

    @Override
    public void handleMessage(Message message) {
        if (message.arg1 == 0) {
            resultOK();
        } else {
            resultError(String.valueOf(message.arg1));
        }
        super.handleMessage(message);
    }
}
