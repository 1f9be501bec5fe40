package com.sydetec.android.sdk.client;

import android.net.Uri;

import com.sydetec.android.sdk.SydetecUtils;
import com.sydetec.android.sdk.client.base.ClientCallback;
import com.sydetec.android.sdk.client.base.RetryHelper;
import com.sydetec.android.sdk.client.base.SingleObjectListCallback;
import com.sydetec.android.sdk.client.base.VoidClientCallback;
import com.sydetec.android.sdk.client.error.MissingParameterError;
import com.sydetec.android.sdk.client.error.NeedsAuthenticationToken;
import com.sydetec.android.sdk.internal.client.base.NetworkClient;
import com.sydetec.android.sdk.managers.LoginManager;
import com.sydetec.android.sdk.model.Event;

/**
 * The <code>EventClient</code> class is the class to communicate with the {@link Event} part of the API.
 */
public class EventClient extends ModelClient {

    // CONSTRUCTOR

    public EventClient() {
        this(new NetworkClient());
    }

    EventClient(NetworkClient networkClient) {
        super(networkClient);
    }

    /**
     * Check into an event.
     *
     * @param eventId the identifier of the event
     * @param callback the callback when the network call is done
     */
    public void checkinIntoEvent(String eventId, final ClientCallback<Void> callback) {
        // Authentication is checked before the id. A call with no connection and no id reports
        // NeedsAuthenticationToken. Both failures are delivered through callErrorCallback, not
        // thrown.
        if (!LoginManager.getSharedInstance().canConnect()) {
            callErrorCallback(callback, new NeedsAuthenticationToken());
            return;
        }
        // Null and empty ids are both rejected before any request is built.
        if (SydetecUtils.containsNullOrEmpty(eventId)) {
            callErrorCallback(callback, new MissingParameterError(EventClient.class, "String eventId"));
            return;
        }

        // The id goes into the path exactly as passed. The POST has no body, and
        // VoidClientCallback delivers the outcome without a value.
        final Uri uri = NetworkClient.buildFullUri("/events/" + eventId + "/checkin/");
        networkClient.postPath(uri, null, new VoidClientCallback(callback));
    }

    /**
     * Check into an event but this call will be performed with a retry mechanism.
     *
     * @param eventId the identifier of the event
     * @param callback the callback when the network call is done
     */
    public void checkinIntoEventWithRetry(final String eventId, final ClientCallback<Void> callback) {
        // Checked up front so that an unauthenticated or id-less call fails once instead of
        // entering the retry mechanism. Every attempt repeats these checks inside
        // checkinIntoEvent.
        if (!LoginManager.getSharedInstance().canConnect()) {
            callErrorCallback(callback, new NeedsAuthenticationToken());
            return;
        }
        if (SydetecUtils.containsNullOrEmpty(eventId)) {
            callErrorCallback(callback, new MissingParameterError(EventClient.class, "String eventId"));
            return;
        }

        // The callback parameter of triggerCall shadows the outer one. Each attempt uses the
        // callback RetryHelper hands in. The caller's callback goes only to the RetryHelper
        // constructor.
        RetryHelper<Void> retryHelper = new RetryHelper<Void>(callback) {
            @Override
            protected void triggerCall(ClientCallback<Void> callback) {
                checkinIntoEvent(eventId, callback);
            }
        };
        retryHelper.start();
    }

    /**
     * Get the basic information on the event.
     *
     * @param eventId the identifier of the event
     * @param callback the callback when the network call is done
     */
    public void getEventBasicInfoWithIdentifier(String eventId, final ClientCallback<Event> callback) {
        // Unlike check-in, event reads do not require LoginManager to report a connection.
        if (SydetecUtils.containsNullOrEmpty(eventId)) {
            callErrorCallback(callback, new MissingParameterError(EventClient.class, "String eventId"));
            return;
        }

        final Uri uri = NetworkClient.buildFullUri("/events/" + eventId + "/basic/");
        networkClient.getPath(uri, "Event", new SingleObjectListCallback<>(callback));
    }

    /**
     * Get the event with the specified identifier.
     *
     * @param eventId the identifier of the event
     * @param callback the callback when the network call is done
     */
    public void getEventWithIdentifier(String eventId, final ClientCallback<Event> callback) {
        if (SydetecUtils.containsNullOrEmpty(eventId)) {
            callErrorCallback(callback, new MissingParameterError(EventClient.class, "String eventId"));
            return;
        }

        final Uri uri = NetworkClient.buildFullUri("/events/" + eventId + "/");
        networkClient.getPath(uri, "Event", new SingleObjectListCallback<>(callback));
    }

    /**
     * Get the event with the specified identifier but this call will be performed with a retry mechanism.
     *
     * @param eventId the identifier of the event
     * @param callback the callback when the network call is done
     */
    public void getEventWithIdentifierAndRetry(final String eventId, final ClientCallback<Event> callback) {
        // Validated once here so an id-less call never starts retrying. getEventWithIdentifier
        // checks the id again on every attempt.
        if (SydetecUtils.containsNullOrEmpty(eventId)) {
            callErrorCallback(callback, new MissingParameterError(EventClient.class, "String eventId"));
            return;
        }

        RetryHelper<Event> retryHelper = new RetryHelper<Event>(callback) {
            @Override
            protected void triggerCall(ClientCallback<Event> callback) {
                getEventWithIdentifier(eventId, callback);
            }
        };
        retryHelper.start();
    }

    /**
     * Get the definition of the event with the specified identifier.
     *
     * @param eventId the identifier of the event
     * @param callback the callback when the network call is done
     */
    public void getEventDefinitionWithIdentifier(String eventId, final ClientCallback<Event> callback) {
        if (SydetecUtils.containsNullOrEmpty(eventId)) {
            callErrorCallback(callback, new MissingParameterError(EventClient.class, "String eventId"));
            return;
        }

        // The definition, basic and full event reads differ only in path suffix. All three deliver
        // a single Event through the same wrapper.
        final Uri uri = NetworkClient.buildFullUri("/events/" + eventId + "/definition/");
        networkClient.getPath(uri, "Event", new SingleObjectListCallback<>(callback));
    }
}
