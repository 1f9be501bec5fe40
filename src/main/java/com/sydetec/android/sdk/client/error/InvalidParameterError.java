package com.sydetec.android.sdk.client.error;

import com.sydetec.android.sdk.client.ModelClient;

/**
 * The InvalidParameterError Error is similar to the missing parameter function, but occurs when one
 * of the parameter is invalid for some reason (like if the device id doesn't match a registered
 * device).
 * 
 */
public class InvalidParameterError
        extends ParameterError {

    /**
     * The serialVersionUID so that the serializer knows if this class has changed.
     */
    private static final long serialVersionUID = -4084292254099483936L;

    /**
     * Instantiates a new InvalidParameterError error.
     * 
     * @param client the origin of the Invalid Parameter(s)
     * @param invalidParameters the names of the invalid parameters
     */
    public InvalidParameterError(final Class<? extends ModelClient> client, final String... invalidParameters) {
        // The message names only the client class; parameter names are listed by
        // getDetailedMessage.
        super(getMessage(client), invalidParameters);
    }

    /**
     * Gets the detailed error message.
     */
    @Override
    public String getDetailedMessage() {
        if ((this.params != null) && (this.params.size() > 0)) {
            // The names are formatted with List.toString, e.g. "a" and "b" give "[a, b]".
            return String.format("One of the following parameter(s) are invalid: %s", this.params.toString());

        } else {
            return "One of the parameter(s) are invalid";
        }
    }

    /**
     * Gets the error message
     * 
     * @param client the client origin of the Invalid Parameter(s)
     * @return the message
     */
    private static String getMessage(final Class<? extends ModelClient> client) {
        if (client != null) {
            return "Invalid parameter(s) in " + client.getSimpleName() + " client";
        } else {
            // A null client class gives the generic message.
            return "Invalid parameter(s)";
        }
    }
}
