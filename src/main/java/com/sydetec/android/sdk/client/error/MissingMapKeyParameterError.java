package com.sydetec.android.sdk.client.error;

/**
 * Thrown when a Hash map is missing a key parameter.
 * 
 */
public class MissingMapKeyParameterError
        extends ParameterError {

    /**
     * The serialVersionUID so that the serializer knows if this class has changed.
     */
    private static final long serialVersionUID = -8477387206525722988L;

    /**
     * Instantiates a new missing map key parameter error.
     * 
     * @param mapName the name of the map that has a parameter key missing
     * @param keys the key parameters that are missing
     */
    public MissingMapKeyParameterError(final String mapName, final String... keys) {
        // The message names only the map; the missing keys are listed by getDetailedMessage.
        super(getMessage(mapName), keys);
    }

    @Override
    public String getDetailedMessage() {
        if ((this.params != null) && (this.params.size() > 0)) {
            return String.format("One of the following keys(s) are missing: %s", this.params.toString());

        } else {
            return "One of the keys(s) are missing";
        }
    }

    /**
     * Gets the mapName parameter error message
     * 
     * @param mapName the name of the map that has a parameter key missing
     * @return the formatted error message
     */
    private static String getMessage(final String mapName) {
        // A null or whitespace-only map name gives the generic message.
        if ((mapName != null) && (mapName.trim().length() > 0)) {
            return "Missing key parameter(s) in " + mapName;
        } else {
            return "Missing key parameter(s)";
        }
    }

}
