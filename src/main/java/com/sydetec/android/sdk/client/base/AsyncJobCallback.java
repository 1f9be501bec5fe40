package com.sydetec.android.sdk.client.base;

import android.net.Uri;

import com.sydetec.android.sdk.internal.client.base.NetworkClient;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Some server processes might take some time and will be done asynchronously. When a api call is
 * made and it requires some asynchronous calls, the server will send a job id instead of the call
 * result. In that case, this function will query the server again after a delay to check if the job
 * is complete. If the server response includes a jobId, this callback will wait longer every time
 * (since the server is asynchronous, it will not quickly be complete like that), and check
 * periodically
 * 
 */

public class AsyncJobCallback implements ClientCallback<JSONArray> {

	/**
	 * Wait (in units of 100 milliseconds) before querying the server results
	 */
	private int delay = 0;

	/**
	 * Receives the final array once no job id remains, or the error.
	 */
	private final ClientCallback<JSONArray> callback;

	private final NetworkClient client;

	/**
	 * Instantiates a new async job callback.
	 * 
	 * @param callback
	 *            the callback to trigger once the job is complete
	 */
	public AsyncJobCallback(final ClientCallback<JSONArray> callback) {
		this(callback, new NetworkClient());
	}

	/**
	 * Instantiates a new async job callback.
	 * 
	 * @param callback
	 *            the callback to trigger once the job is complete
	 * @param client
	 *            the network client used to query the job status
	 */
	AsyncJobCallback(final ClientCallback<JSONArray> callback,
			final NetworkClient client) {
		this.callback = callback;
		this.client = client;
	}

	/**
	 * Checks if the result contains a job id and if it does, asks again to
	 * fetch the result with a delay. If not, triggers the normal callback
	 */
	@Override
	public void onSuccess(final JSONArray array) {
		if (this.callback != null) {
			if (array == null) {
				this.callback.onError(new ClientError());
			} else {
				// Only the first element is checked. optString returns an empty string when job_id
				// is absent, so a blank id means the array is the final result.
				final JSONObject jobJson = array.optJSONObject(0);
				final String jobId;
				if (jobJson == null) {
					jobId = null;
				} else {
					jobId = jobJson.optString("job_id");
				}
				if (jobId != null && jobId.trim().length() > 0) {
					// The delay runs 1, 2, 4, 8, 16, 32 units, which is 100 to 3200 ms, about 6.3
					// s of waiting over six polls.
					if (this.delay == 0) {
						this.delay = 1;
					} else {
						this.delay *= 2;
					}

					// On reaching 64 it gives up with an error instead of polling a seventh
					// time.
					if (this.delay >= 64) {
						this.callback.onError(new ClientError());
					} else {
						// requesting the server again
						final Uri uri = NetworkClient.buildFullUri("/job/"
								+ jobId + "/");

						// The request will happen after some time
						new Timer().schedule(new TimerTask() {

							@Override
							public void run() {
								// Each poll reuses this same instance, so the delay keeps doubling
								// across polls; every poll runs on a new Timer thread.
								AsyncJobCallback.this.client.getPath(uri,
										AsyncJobCallback.this);
							}
						}, this.delay * 100);
					}

				} else {
					// no pending job, trigger the callback with the result
					this.callback.onSuccess(array);
				}
			}
		}
	}

	@Override
	public void onError(final ClientError error) {
		if (this.callback != null) {
			this.callback.onError(error);
		}
	}
}
