package com.sydetec.android.sdk.client.error;

import com.sydetec.android.sdk.client.base.ClientError;

/**
 * Thrown when a call is made but the facebook authentication is needed.
 * 
 */
public class NeedFacebookAuthentication
        extends ClientError {

    /**
     * The serialVersionUID so that the serializer knows if this class has changed.
     */
    private static final long serialVersionUID = 7620709464306259936L;

    /**
     * Instantiates a new need facebook authentication error.
     */
    public NeedFacebookAuthentication() {
        super("Facebook Authentication required");
        // The trace is replaced with the current thread's stack at construction.
        this.setStackTrace(Thread.currentThread().getStackTrace());
    }

    @Override
    public String getDetailedMessage() {
        // A non-null detail makes printToLog write a second line.
        return "You need to be connected to facebook to proceed";
    }

}
