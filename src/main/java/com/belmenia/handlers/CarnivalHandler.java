/*
 * Routes each Message by arg1: zero calls resultOK, and any nonzero value is converted to its
 * decimal string and passed to resultError.
 */
package com.belmenia.handlers;

import android.os.Handler;
import android.os.Message;

public abstract class CarnivalHandler extends Handler {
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
