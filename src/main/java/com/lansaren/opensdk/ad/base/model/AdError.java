package com.lansaren.opensdk.ad.base.model;

/**
 * Error captured during a loading, showing or finalizing the ad.
 */
public class AdError {

    private final int errorCode;
    private final String errorMessage;

    /**
     * Convenience constructor.
     *
     * @param errorCode    error code
     */
    public AdError(final int errorCode) {
        // An empty message is stored when only a code is known.
        this(errorCode, "");
    }

    /**
     * Convenience constructor.
     *
     * @param errorMessage error message
     */
    public AdError(final String errorMessage) {
        // -1 marks an error that carries only a message.
        this(-1, errorMessage);
    }

    /**
     * Constructor.
     *
     * @param errorCode    error code
     * @param errorMessage error message
     */
    public AdError(final int errorCode, final String errorMessage) {
        this.errorCode = errorCode;
        // Null becomes empty, so getErrorMessage and toString never yield null.
        this.errorMessage = errorMessage == null ? "" : errorMessage;
    }

    @Override
    public String toString() {
        return "AdError{" +
                "errorCode=" + errorCode +
                ", errorMessage='" + errorMessage + '\'' +
                '}';
    }

    /**
     * Retrieves the error code.
     *
     * @return int errorCode
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Retrieves the error message.
     *
     * @return String message
     */
    public String getErrorMessage() {
        return errorMessage;
    }
}
