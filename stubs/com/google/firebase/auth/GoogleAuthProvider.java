// Stand-in for Firebase GoogleAuthProvider: a credential for a Google ID token, whose account is
// the Google account the token was issued to.
package com.google.firebase.auth;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class GoogleAuthProvider {
    public static AuthCredential getCredential(String idToken, String accessToken) {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(null);
        // The access token is ignored here; Firebase keeps it in the credential.
        String id = account != null && idToken.equals(account.getIdToken()) ? account.getId() : null;
        return new AuthCredential("google.com", idToken, id);
    }
}
