/*
 * Dispatches a Message by arg1: zero passes the bundle's "tags" string list to resultOK, and any
 * other value passes arg1 itself to resultError as the error code.
 */
package com.belmenia.handlers;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

public abstract class CarnivalTagsHandler extends Handler {
    public abstract void resultError(int errorCode);

    public abstract void resultOK(ArrayList<String> tags);

    @Override
    public void handleMessage(Message message) {
        if (message.arg1 == 0) {
            resultOK(message.getData().getStringArrayList("tags"));
        } else {
            resultError(message.arg1);
        }
        super.handleMessage(message);
    }
}
