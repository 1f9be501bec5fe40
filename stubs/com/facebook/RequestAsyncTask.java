/*
 * Stand-in for the Facebook Android SDK 3.x RequestAsyncTask: runs stand-in Requests off the main
 * thread and calls their callbacks on the main thread.
 */
package com.facebook;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

public class RequestAsyncTask extends AsyncTask<Void, Void, List<Response>> {

    private final Request[] requests;

    public RequestAsyncTask(Request... requests) {
        this.requests = requests != null ? requests.clone() : new Request[0];
    }

    @Override
    protected List<Response> doInBackground(Void... params) {
        // Each request runs alone and in order; the SDK sends them together as one batch.
        List<Response> responses = new ArrayList<Response>(requests.length);
        for (Request request : requests) {
            responses.add(request.executeAndWait());
        }
        return responses;
    }

    @Override
    protected void onPostExecute(List<Response> responses) {
        for (int i = 0; i < requests.length; i++) {
            requests[i].deliver(responses.get(i));
        }
    }
}
