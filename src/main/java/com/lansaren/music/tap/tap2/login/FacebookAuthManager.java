/*
 * Signs in with Facebook and then Firebase. login asks the Facebook SDK for email and public
 * profile read permission; the result returns through onActivityResult to the callback manager,
 * and a success hands its access token to handleAccessToken. That token becomes a Firebase
 * credential, which is linked to the current Firebase user, or used for a plain sign-in in
 * AuthBase when there is no user or the link fails. Cancel and error reach the login callback
 * through loginError.
 */
package com.lansaren.music.tap.tap2.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginResult;
import com.google.firebase.auth.AdditionalUserInfo;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseUser;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class FacebookAuthManager extends AuthBase {

    /**
     * Hides AuthBase.TAG, so only code in this class logs with this tag.
     */
    public String TAG = "FacebookAuthManager";
    private CallbackManager facebookCallbackMgr;

    private com.facebook.login.LoginManager facebookLoginMgr;

    public FacebookAuthManager(Activity activity) {
        super(activity, LoginManager.LOGIN_TYPE_FACEBOOK);
        this.facebookCallbackMgr = CallbackManager.Factory.create();
        this.facebookLoginMgr = com.facebook.login.LoginManager.getInstance();
        this.facebookLoginMgr.setDefaultAudience(DefaultAudience.FRIENDS);

        final LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;
        try {
            // Reflection sets the private allowsCustomTabAuth field of the NATIVE_WITH_FALLBACK
            // constant to false. Enum constants are shared, so this changes that behavior for the
            // whole process. A missing field or denied access is only printed, and the behavior is
            // then used unchanged.
            Field allowsCustomTabAuth = LoginBehavior.class.getDeclaredField("allowsCustomTabAuth");
            allowsCustomTabAuth.setAccessible(true);
            allowsCustomTabAuth.setBoolean(loginBehavior, false);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        this.facebookLoginMgr.setLoginBehavior(loginBehavior);
        this.facebookLoginMgr.registerCallback(facebookCallbackMgr, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d(TAG, "login success");
                AccessToken accessToken = loginResult.getAccessToken();
                handleAccessToken(accessToken);
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "login cancel");
                // A cancel reports a null exception, which the callback has to tell apart from a
                // real error.
                loginError(null);
            }

            @Override
            public void onError(FacebookException e) {
                Log.e(TAG, "login fail, e=" + e);
                // On an authorization error, any cached Facebook token is logged out first, so the
                // next login starts without it.
                if (e instanceof FacebookAuthorizationException) {
                    if (AccessToken.getCurrentAccessToken() != null) {
                        facebookLoginMgr.logOut();
                    }
                }
                loginError(e);
            }
        });
    }

    public void login(LoginManager.LoginCompleteCallback callback) {
        Log.d(TAG, "login");
        super.login(callback);
        // The callback is stored before the login screen starts, because every outcome ends in
        // loginSuccess or loginError, and both of those call it.
        activity.runOnUiThread(() -> facebookLoginMgr.logInWithReadPermissions(activity, Arrays.asList("email", "public_profile")));
    }

    public void logout() {
        activity.runOnUiThread(() -> {
            // Signs out of Facebook and Firebase on the UI thread; no callback reports the result.
            facebookLoginMgr.logOut();
            firebaseAuth.signOut();
            Log.d(TAG, "logout");
        });
    }

    private void handleAccessToken(AccessToken accessToken) {
        Log.d(TAG, "handleAccessToken " + accessToken);
        AuthCredential credential = FacebookAuthProvider.getCredential(accessToken.getToken());
        FirebaseUser user = firebaseAuth.getCurrentUser();
        // Without a Firebase user the credential signs in directly. With a user, the credential is
        // linked to that user so the account keeps the same uid.
        if (user == null) {
            signInGame(credential, accessToken.getToken());
        } else {
            try {
                user.linkWithCredential(credential)
                        .addOnCompleteListener(activity, task -> {
                            if (task.isSuccessful()) {
                                Log.d(TAG, "link successful");
                                AuthResult authResult = task.getResult();
                                FirebaseUser firebaseUser = authResult.getUser();
                                AdditionalUserInfo authInfo = authResult.getAdditionalUserInfo();
                                Map<String, Object> profile = retrieveUserInfo(firebaseUser, authInfo, accessToken.getToken());
                                loginSuccess(firebaseUser, profile);
                            } else {
                                // A failed link falls back to signing in with the same credential
                                // and token.
                                signInGame(credential, accessToken.getToken());
                            }
                        });

            } catch (Exception e) {
                // Exceptions thrown while starting the link take the same fallback.
                Log.d(TAG, "linkWithCredential failed " + e);
                signInGame(credential, accessToken.getToken());
            }
        }
    }



    /**
     * Reads "id", "name" and "gender" from the Facebook profile.
     */
    protected Map<String, Object> retrieveUserInfo(FirebaseUser user, AdditionalUserInfo authInfo, String token) {
        // The user id is the Facebook profile id, not the Firebase uid. The avatar is a Graph
        // picture address of 200 by 200 pixels built from that id and the access token. Gender and
        // nickname are added only when the profile has them.
        Map<String, Object> profile = new HashMap<>();
        Map<String, Object> info = authInfo.getProfile();
        String id = (String) info.get("id");
        profile.put(PROFILE_USERID, id);
        if (info.containsKey("gender")) {
            profile.put(PROFILE_GENDER, info.get("gender"));
        }
        if (info.containsKey("name")) {
            profile.put(PROFILE_NICKNAME, info.get("name"));
        }
        profile.put(PROFILE_AVATAR, String.format("https://graph.facebook.com/%s/picture?height=200&width=200&accesstoken=%s", id,  token));
        return profile;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult");
        // Forwards every result to the callback manager, which picks out the Facebook login result
        // and fires the callback registered in the constructor.
        if (facebookCallbackMgr != null) {
            facebookCallbackMgr.onActivityResult(requestCode, resultCode, data);
        }
    }
}
