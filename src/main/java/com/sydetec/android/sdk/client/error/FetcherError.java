package com.sydetec.android.sdk.client.error;

import com.sydetec.android.sdk.client.base.ClientError;

import org.json.JSONObject;

/**
 * The Fetcher Error specifies an error that was encountered when backend fetcher could not fulfill
 * a request for some reason.
 * 
 */
public class FetcherError
        extends ClientError {

    /**
     * The code returned for a duplicate registration (old code)
     */
    public static final int DUPLICATE_EMAIL_ERROR_CODE_OLD = 101;

    /**
     * The code returned for a duplicate registration
     */
    public static final int DUPLICATE_EMAIL_ERROR_CODE = 451;

    /**
     * The serialVersionUID so that the serializer knows if this class has changed.
     */
    private static final long serialVersionUID = -449057283999090053L;

    /**
     * The message for the error
     */
    public final String message;

    /**
     * The error code for the error. Valid only if the message provided is valid
     */
    public final int errorCode;

    /**
     * Server error code.
     */
    public final int responseCode;

    /**
     * The error data, if possible.
     */
    public final JSONObject body;

    /**
     * Instantiates a new fetcher error.
     * 
     * @param responseCode the server response code for the error
     * @param data the data returned by the server
     */
    public FetcherError(final int responseCode, final JSONObject data) {
        // The base message carries only the response code, e.g. "Invalid responseCode: 404".
        super("Invalid responseCode: " + responseCode);

        this.responseCode = responseCode;
        this.body = data;

        // Extracting a possible message

        final JSONObject detailedError;
        if (this.body != null) {
            // A nested "details" object takes precedence over the top-level message and code.
            detailedError = data.optJSONObject("details");
        } else {
            detailedError = null;
        }

        if (detailedError != null) {
            // optString and optInt give an empty string and 0 for an absent key, so message is
            // null only when there is no body.
            this.message = detailedError.optString("message");
            this.errorCode = detailedError.optInt("code");
        } else if (this.body != null) {
            this.message = data.optString("message");
            this.errorCode = data.optInt("code");
        } else {
            this.message = null;
            // Without a body, errorCode 0 means no code was received.
            this.errorCode = 0;
        }
    }

}
