/*
 * Receives a Message whose arg1 means success when zero. On success it parses the bundle's
 * "messages" string list into CarnivalMessage objects and passes them to resultOK with the "count"
 * int; otherwise it passes arg1 to resultError as the error code.
 */
package com.belmenia.handlers;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belmenia.CarnivalMessage;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;

public abstract class CarnivalMessagesHandler extends Handler {
    public abstract void resultError(int errorCode);

    public abstract void resultOK(ArrayList<CarnivalMessage> messages, int count);

    @Override
    public void handleMessage(Message message) {
        if (message.arg1 == 0) {
            // A missing "count" key yields 0, so count can differ from the parsed list's size,
            // which also drops entries that fail to parse.
            resultOK(parseList(message.getData().getStringArrayList("messages")), message.getData().getInt("count", 0));
        } else {
            resultError(message.arg1);
        }
        super.handleMessage(message);
    }

    // Messages that fail to parse are logged and skipped.
    private ArrayList<CarnivalMessage> parseList(ArrayList<String> list) {
        ArrayList<CarnivalMessage> messages = new ArrayList<>();
        Iterator<String> iterator = list.iterator();
        while (iterator.hasNext()) {
            try {
                messages.add(new CarnivalMessage(iterator.next()));
            } catch (JSONException e) {
                Log.e("CarnivalMessages", e.getLocalizedMessage());
            }
        }
        return messages;
    }
}
