/*
 * The error type passed with load and show failures. Its getters read the base error's code and
 * message under other names.
 */
package com.lansaren.opensdk.ad.base.model;

/**
 * Error of a failed load or show, as an adapter reports it to its listener.
 */
public class LoadAdError extends AdError {

    public LoadAdError(int errorCode, String errorMessage) {
        super(errorCode, errorMessage);
    }

    /**
     * Returns the same value as getErrorCode.
     */
    public int getCode() {
        return getErrorCode();
    }

    public String getDisplayMessage() {
        return getErrorMessage();
    }
}
