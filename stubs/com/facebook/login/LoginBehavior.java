// Stand-in for the Facebook LoginBehavior: how the sign-in screen signs in (the project's code
// turns custom-tab sign-in off through the field by reflection).
package com.facebook.login;

public enum LoginBehavior {
    /**
     * This is the only constant here. Facebook's enum has more login behaviors, each with more
     * flags than this one.
     */
    NATIVE_WITH_FALLBACK(true);

    private boolean allowsCustomTabAuth;

    LoginBehavior(boolean allowsCustomTabAuth) {
        this.allowsCustomTabAuth = allowsCustomTabAuth;
    }
}
