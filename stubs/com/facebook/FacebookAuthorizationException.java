// Stand-in for FacebookAuthorizationException: a Facebook login the user did not authorize.
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {
    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
