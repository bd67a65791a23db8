/*
 * An exception whose message is the error type and the error text joined by ": ".
 */
package com.lansaren.music.tap.tap2;

/**
 * An error reported from Unity's scripts, recorded by DebugUtils.reportError.
 */
public class CustomException extends Exception {
    public CustomException(String type, String error) {
        super(type + ": " + error);
    }
}
