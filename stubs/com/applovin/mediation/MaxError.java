// Stand-in for AppLovin MAX's MaxError: why a load or a display failed.
package com.applovin.mediation;

public class MaxError {
    private final int code;
    private final String message;

    public MaxError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /** The failures of the networks tried; none is tried by the stand-in. */
    public String getAdLoadFailureInfo() {
        return "";
    }
}
