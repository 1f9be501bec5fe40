/*
 * Checks how the SDK's clients and controllers report the outcome of a server call. An HTTP error
 * status and an unreachable host both arrive as a FetcherError carrying a response code. A
 * token-protected call with no login arrives as NeedsAuthenticationToken. Two overlapping
 * first-page fetches of the live lobby both succeed. Each test fires a request whose callback
 * stores what it got, in the shared error field or a result list, then polls with
 * SdkTestSupport.await until that callback has run.
 */
package com.sydetec.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sydetec.android.sdk.client.UserClient;
import com.sydetec.android.sdk.client.base.ClientCallback;
import com.sydetec.android.sdk.client.base.ClientError;
import com.sydetec.android.sdk.client.error.FetcherError;
import com.sydetec.android.sdk.client.error.NeedsAuthenticationToken;
import com.sydetec.android.sdk.controller.LobbyLiveEventsObjectController;
import com.sydetec.android.sdk.controller.base.ObjectControllerCallback;
import com.sydetec.android.sdk.model.Event;
import com.sydetec.android.sdk.model.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** How a failed server call reaches the caller's callback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClientErrorsTest {

    /**
     * Set only by onError callbacks, and awaitError returns as soon as it is non-null. A test that
     * awaits twice must reset it to null in between.
     */
    private ClientError error;

    @Before
    public void startSdk() {
        // Runs before every test, so each test's clients find the SDK started.
        SdkTestSupport.startSdk();
    }

    @Test
    public void serverErrorAndNetworkFailureComeBackAsFetcherErrors() {
        new UserClient().resetPasswordWithEmail("nobody@example.com", voidCallback());
        awaitError();
        // A reset for an address the server does not know ends in a 404 response, and the
        // FetcherError carries that status.
        assertEquals(404, ((FetcherError) error).responseCode);

        // Cleared so the second awaitError waits for the new failure instead of returning at once
        // on the first one.
        error = null;
        // Nothing listens on port 1 of this machine.
        Sydetec.getSharedInstance().setCustomEnvironment(new SydetecEnvironment("Closed", "http://127.0.0.1:1"));
        new UserClient().resetPasswordWithEmail("alice@example.com", voidCallback());
        awaitError();
        // With no HTTP response at all, responseCode is -1, which tells a network failure apart
        // from a server status.
        assertEquals(-1, ((FetcherError) error).responseCode);
    }

    @Test
    public void aCallThatNeedsATokenFailsWithoutOne() {
        new UserClient().getUserAuthenticated(new ClientCallback<User>() {
            @Override
            public void onSuccess(User user) {
            }

            @Override
            public void onError(ClientError clientError) {
                error = clientError;
            }
        });
        awaitError();
        // Without a token the failure is its own error type rather than a FetcherError with a
        // status.
        assertTrue(error instanceof NeedsAuthenticationToken);
    }

    /** A first page asked for while one loads, as a pull on the loading lobby does, gets the list too. */
    @Test
    public void aFirstPageAskedForWhileOneLoadsGetsTheListNotAnError() {
        List<Object> results = new ArrayList<>();
        ObjectControllerCallback<List<Event>> callback = new ObjectControllerCallback<List<Event>>() {
            @Override
            public void onSuccess(List<Event> events, int fetchMode) {
                // Records the page size, so both calls' outcomes end up side by side in one list.
                results.add(events.size());
            }

            @Override
            public void onError(ClientError clientError, int fetchMode) {
                // An error lands in the same list, so an error for either call makes the list
                // differ from [2, 2].
                results.add(clientError);
            }
        };
        LobbyLiveEventsObjectController live = new LobbyLiveEventsObjectController();
        live.fetchFirstPage(callback);
        live.fetchFirstPage(callback);
        // Waits for two callbacks of either kind; the list keeps the order in which they ran.
        SdkTestSupport.await(() -> results.size() >= 2);
        assertEquals(Arrays.asList(2, 2), results);
    }

    /**
     * Builds a callback for calls with no result that keeps only the error, in the shared field.
     */
    private ClientCallback<Void> voidCallback() {
        return new ClientCallback<Void>() {
            @Override
            public void onSuccess(Void nothing) {
            }

            @Override
            public void onError(ClientError clientError) {
                error = clientError;
            }
        };
    }

    private void awaitError() {
        SdkTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return error != null;
            }
        });
    }
}
