// Stand-in for the Facebook DefaultAudience: who sees what the app posts.
package com.facebook.login;

public enum DefaultAudience {
    /**
     * This is the only constant here. Facebook's enum also has NONE, ONLY_ME and EVERYONE.
     */
    FRIENDS
}
