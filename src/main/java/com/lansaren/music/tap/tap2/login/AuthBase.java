/*
 * Holds the shared Firebase sign-in path for the provider-specific login classes. A subclass gets
 * a provider credential and passes it to signInGame, which signs in with FirebaseAuth, asks the
 * subclass for a profile map through retrieveUserInfo and reports to the callback together with
 * loginType. login must be called first, because loginError and loginSuccess use the callback it
 * stores. Both hide LoginManager's loading dialog before calling back.
 */
package com.lansaren.music.tap.tap2.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.auth.AdditionalUserInfo;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.Map;

public abstract class AuthBase {

    /**
     * Keys of the profile map that retrieveUserInfo returns and the login callback receives.
     */
    public static final String PROFILE_USERID = "PROFILE_USERID";
    public static final String PROFILE_NICKNAME = "PROFILE_NICKNAME";
    public static final String PROFILE_GENDER = "PROFILE_GENDER";
    public static final String PROFILE_AVATAR = "PROFILE_AVATAR";

    /**
     * Subclasses declare their own TAG field, which hides this one, so methods defined here always
     * log with "AuthBase".
     */
    public String TAG = "AuthBase";

    protected int loginType;
    protected Activity activity;
    protected LoginManager.LoginCompleteCallback loginCallback;
    protected FirebaseAuth firebaseAuth;

    public AuthBase(Activity activity, int loginType) {
        this.activity = activity;
        this.loginType = loginType;
        this.firebaseAuth = FirebaseAuth.getInstance();
    }

    public void login(LoginManager.LoginCompleteCallback callback) {
        this.loginCallback = callback;
    }

    public void logout() {

    }

    /**
     * Called after a successful sign-in with the token that was given to signInGame; the returned
     * map goes unchanged to the callback.
     */
    protected abstract Map<String, Object> retrieveUserInfo(FirebaseUser user, AdditionalUserInfo userInfo, String token);

    protected void signInGame(AuthCredential credential, String token) {
        Log.d(TAG, "signInGame");
        try {
            // Failures of the sign-in task arrive in the listener. The catch only handles
            // exceptions thrown while starting it, and both paths report through loginError.
            firebaseAuth.signInWithCredential(credential)
                    .addOnCompleteListener(task -> {
                        if (!task.isSuccessful()) {
                            Exception exception = task.getException();
                            Log.e(TAG, "signInGame fail, error=" + exception);
                            loginError(exception);
                        } else {
                            AuthResult authResult = task.getResult();
                            FirebaseUser firebaseUser = authResult.getUser();
                            AdditionalUserInfo authInfo = authResult.getAdditionalUserInfo();
                            Map<String, Object> profile = retrieveUserInfo(firebaseUser, authInfo, token);
                            loginSuccess(firebaseUser, profile);
                        }
                    });
        } catch (Exception e) {
            Log.e(TAG, "signInGame fail, error=", e);
            loginError(e);
        }
    }

    protected void loginError(Exception e) {
        Log.d(TAG, "loginError");
        LoginManager.hideLoadingDialog();
        loginCallback.onFail(e, loginType);
    }

    protected void loginSuccess(FirebaseUser user, Map<String, Object>  profile) {
        Log.d(TAG, "loginSuccess");
        LoginManager.hideLoadingDialog();
        loginCallback.onSuccess(user, profile, loginType);
    }

    /**
     * Does nothing by default; subclasses override it to receive activity results during login.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
