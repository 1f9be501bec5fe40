package com.sydetec.android.sdk.client.base;

import android.util.Log;

/**
 * The client error is thrown when a problem occurs in one of the client, preventing a program from
 * behaving correctly
 * 
 */
public class ClientError
        extends Error {

    /**
     * The serialVersionUID so that the serializer knows if this class has changed.
     */
    private static final long serialVersionUID = -3828470055670949957L;

    /**
     * Instantiates a new client error.
     */
    public ClientError() {
        super();
    }

    /**
     * Instantiates a new client error.
     * 
     * @param detailMessage the message that was given to the error
     * @param throwable the throwable
     */
    public ClientError(final String detailMessage, final Throwable throwable) {
        super(detailMessage, throwable);
    }

    /**
     * Instantiates a new client error.
     * 
     * @param detailMessage the message that was given to the error
     */
    public ClientError(final String detailMessage) {
        super(detailMessage);
    }

    /**
     * Instantiates a new client error.
     * 
     * @param throwable the throwable that caused the error
     */
    public ClientError(final Throwable throwable) {
        super(throwable);
    }

    /**
     * The base returns null, so printToLog writes only the message; subclasses override this to
     * add a second line.
     */
    public String getDetailedMessage() {
        return null;
    }

    public final void printToLog() {
        printToLog(Log.ERROR);
    }

    /**
     * Allows log printing in a formatted manner
     * 
     * @param logLevel the level at which the error should be logged at (from the android log
     *            class)
     */
    public final void printToLog(int logLevel) {
        // We print the trace
        if (getStackTrace() != null) {
            // The stack trace goes to standard error, separate from the Log output below.
            super.printStackTrace();
        }

        // We specify a default log level
        if ((logLevel < Log.VERBOSE) || (logLevel > Log.ASSERT)) {
            // Levels outside Log.VERBOSE to Log.ASSERT fall back to Log.ERROR.
            logLevel = Log.ERROR;
        }

        // We output the message from the client type (must check if a detailed message exists)

        Log.d(String.valueOf(logLevel) + this.getClass().getSimpleName(), new StringBuilder().append("Message: ")
                                                                                             .append(getMessage())
                                                                                             .toString());

        // Both lines are always written at debug priority; the level only prefixes the tag, e.g.
        // "6ClientError" for Log.ERROR.
        if (getDetailedMessage() != null) {
            Log.d(String.valueOf(logLevel) + this.getClass().getSimpleName(), new StringBuilder().append("Detailed Message: ")
                                                                                                 .append(getDetailedMessage())
                                                                                                 .toString());

        }

    }
}
