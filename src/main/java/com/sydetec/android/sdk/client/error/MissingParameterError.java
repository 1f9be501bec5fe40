package com.sydetec.android.sdk.client.error;

import com.sydetec.android.sdk.client.ModelClient;

/**
 * The Missing Parameter Error specifies an error that the encountered when the internal app parsed
 * a request for some reason. This will likely mean that an API call was misused or a parsing
 * occurred within the app, and that no network request was made. It will also suggest a missing
 * field.
 * 
 */
public class MissingParameterError
        extends ParameterError {

    /**
     * The serialVersionUID so that the serializer knows if this class has changed.
     */
    private static final long serialVersionUID = 5146982165367477086L;

    /**
     * Instantiates a new missing parameter error.
     * 
     * @param client the original client
     * @param missingParameters the names of the missing parameters
     */
    public MissingParameterError(final Class<? extends ModelClient> client, final String... missingParameters) {
        // For example, TweetClient with "String eventId" gives "Missing parameter(s) in
        // TweetClient client", and the detail "... are missing: [String eventId]".
        super(getMessage(client), missingParameters);
    }

    /**
     * Gets the missing parameter(s) detailed error message
     * 
     * @return the formatted detail message
     */
    @Override
    public String getDetailedMessage() {
        if ((this.params != null) && (this.params.size() > 0)) {
            return String.format("One of the following parameter(s) are missing: %s", this.params.toString());

        } else {
            // Used when no names were given or all of them were null.
            return "One of the parameter(s) are missing";
        }
    }

    /**
     * Gets the error message
     * 
     * @param client the client origin of the missing parameter(s)
     * @return the formatted message
     */
    private static String getMessage(final Class<? extends ModelClient> client) {
        if (client != null) {
            return "Missing parameter(s) in " + client.getSimpleName() + " client";
        } else {
            return "Missing parameter(s)";
        }
    }

}
