package com.sydetec.android.sdk.client.error;

import com.sydetec.android.sdk.client.base.ClientError;

/**
 * Thrown when a call would be made but there is no authentication token in the client and therefore
 * it need to be authenticated.
 * 
 */
public class NeedsAuthenticationToken
        extends ClientError {

    /**
     * The serialVersionUID so that the serializer knows if this class has changed.
     */
    private static final long serialVersionUID = -3558698269227887772L;

    /**
     * Instantiates a new need authentication token error.
     */
    public NeedsAuthenticationToken() {
        super("Authentication is required");
        // The trace is replaced with the current thread's stack at construction.
        this.setStackTrace(Thread.currentThread().getStackTrace());
    }

    @Override
    public String getDetailedMessage() {
        // A non-null detail makes printToLog write a second line.
        return "An authenticated user is required in order to proceed";
    }

}
