package com.sydetec.android.sdk.client.error;

import com.sydetec.android.sdk.client.base.ClientError;

import java.util.ArrayList;
import java.util.List;

/**
 * The Paramater Error class is an abstract helper that should be used when a parameter issue occurs
 * 
 */
public abstract class ParameterError
        extends ClientError {

    /**
     * The serialVersionUID so that the serializer knows if this class has changed.
     */
    private static final long serialVersionUID = 4373806006312537000L;

    /**
     * The list of parameters names concerned by the error
     */
    protected List<String> params;

    /**
     * Instantiates a new parameter error.
     * 
     * @param errorMessage the error message
     * @param params the list of parameter names concerned in the error
     */
    public ParameterError(final String errorMessage, final String... params) {
        super(errorMessage);
        // The trace is replaced with the current thread's stack at construction.
        this.setStackTrace(Thread.currentThread().getStackTrace());
        // The list is always non-null; a null array and null names are dropped, so subclasses only
        // need a size check.
        this.params = new ArrayList<String>();
        if (params != null) {
            for (final String param : params) {
                if (param != null) {
                    this.params.add(param);
                }
            }
        }
    }
}
