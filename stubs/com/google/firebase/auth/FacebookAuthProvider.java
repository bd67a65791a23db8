// Stand-in for Firebase FacebookAuthProvider: a credential for a Facebook access token, whose
// account is the user id Facebook gave with the token.
package com.google.firebase.auth;

import com.facebook.AccessToken;

public class FacebookAuthProvider {
    public static AuthCredential getCredential(String accessToken) {
        AccessToken current = AccessToken.getCurrentAccessToken();
        String userId = current != null && accessToken.equals(current.getToken()) ? current.getUserId() : null;
        return new AuthCredential("facebook.com", accessToken, userId);
    }
}
