package com.norremex.android.editing.encoder.format;

/**
 * Unchecked, so code that selects or applies an output format need not declare it.
 */
public class OutputFormatUnavailableException extends RuntimeException {

    /**
     * Constructs a new OutputFormatUnavailableException with the given
     * detail message. The cause is not initialized, and may subsequently be
     * initialized by a call to {@link #initCause}.
     *
     * @param detailMessage The detail message which can later be retrieved by
     *                      the {@link #getMessage()} method.
     */
    public OutputFormatUnavailableException(final String detailMessage) {
        super(detailMessage);
    }

}
