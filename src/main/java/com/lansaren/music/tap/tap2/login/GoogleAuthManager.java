/*
 * Signs in with a Google account and then Firebase. login starts Google's sign-in activity with
 * request code RC_SIGN_IN, onActivityResult reads the account from the returned intent, and
 * handleGoogleAccount turns its ID token into a Firebase credential. The credential is linked to
 * the current Firebase user when there is one; otherwise, or after a failed link, it is used for a
 * plain sign-in through AuthBase. A failed Google sign-in reaches the login callback through
 * loginError.
 */
package com.lansaren.music.tap.tap2.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AdditionalUserInfo;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.unity3d.player.R;

import java.util.HashMap;
import java.util.Map;

public class GoogleAuthManager extends AuthBase {

    /**
     * Tags the sign-in activity request so that onActivityResult ignores results for any other
     * request.
     */
    private static final int RC_SIGN_IN = 9001;

    /**
     * Hides AuthBase.TAG; code inherited from AuthBase still logs as "AuthBase".
     */
    public String TAG = "GoogleAuthManager";

    private GoogleSignInClient googleSignIn;

    public GoogleAuthManager(Activity activity) {
        super(activity, LoginManager.LOGIN_TYPE_GOOGLE);
        // The ID token, requested for the web client id taken from resources, is what
        // GoogleAuthProvider needs to build the Firebase credential. Email is requested as well.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(activity.getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        this.googleSignIn = GoogleSignIn.getClient(activity, gso);
    }

    public void login(LoginManager.LoginCompleteCallback callback) {
        Log.d(TAG, "login");
        super.login(callback);
        // The callback is stored first, then the sign-in activity starts on the UI thread; its
        // result arrives in onActivityResult.
        activity.runOnUiThread(() -> {
            Intent signInIntent = googleSignIn.getSignInIntent();
            activity.startActivityForResult(signInIntent, RC_SIGN_IN);
        });
    }

    public void logout() {
        activity.runOnUiThread(() -> {
            // Google sign-out completes asynchronously and only its outcome is logged, while
            // Firebase sign-out takes effect at once.
            googleSignIn.signOut()
                    .addOnCompleteListener(task -> Log.d(TAG, "logout onComplete, success=" + task.isSuccessful()));
            firebaseAuth.signOut();
            Log.d(TAG, "logout");
        });
    }

    /**
     * Uses the Firebase uid as user id and reads "name", "gender" and "picture" from the Google profile.
     */
    @Override
    protected Map<String, Object> retrieveUserInfo(FirebaseUser user, AdditionalUserInfo authInfo, String token) {
        // Each optional key is copied only when present, so the map may hold just PROFILE_USERID.
        Map<String, Object> profile = new HashMap<>();
        Map<String, Object> info = authInfo.getProfile();
        String id = user.getUid();
        profile.put(PROFILE_USERID, id);
        if (info.containsKey("gender")) {
            profile.put(PROFILE_GENDER, info.get("gender"));
        }
        if (info.containsKey("name")) {
            profile.put(PROFILE_NICKNAME, info.get("name"));
        }
        if (info.containsKey("picture")) {
            profile.put(PROFILE_AVATAR, info.get("picture"));
        }
        return profile;
    }

    private void handleGoogleAccount(GoogleSignInAccount account) {
        Log.d(TAG, "handleGoogleAccount:" + account.getId());

        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
        FirebaseUser user = firebaseAuth.getCurrentUser();
        // Same order as the Facebook flow: link to an existing Firebase user, and on any failure
        // sign in with the credential instead.
        if (user == null) {
            signInGame(credential, account.getIdToken());
        } else {
            try {
                user.linkWithCredential(credential)
                        .addOnCompleteListener(activity, task -> {
                            if (task.isSuccessful()) {
                                Log.d(TAG, "link successful");
                                AuthResult authResult = task.getResult();
                                FirebaseUser firebaseUser = authResult.getUser();
                                AdditionalUserInfo authInfo = authResult.getAdditionalUserInfo();
                                Map<String, Object> profile = retrieveUserInfo(firebaseUser, authInfo, account.getIdToken());
                                loginSuccess(firebaseUser, profile);
                            } else {
                                signInGame(credential, account.getIdToken());
                            }
                        });

            } catch (Exception e) {
                Log.d(TAG, "linkWithCredential failed " + e);
                signInGame(credential, account.getIdToken());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult");
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when Google sign-in failed or was canceled, and
                // that exception reaches the callback through loginError.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                handleGoogleAccount(account);
            } catch (ApiException e) {
                Log.w(TAG, "Google sign in failed", e);
                loginError(e);
            }
        }
    }


}
