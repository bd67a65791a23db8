// Stand-in for the Facebook LoginManager, a plain sign-in service: logging in starts the sign-in
// screen (FacebookActivity) for result; the result reaches the registered callback through the
// CallbackManager: a token and user id (success, the token becomes current), none (error), or
// cancelled.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {
    /** Request code the sign-in screen is started with. */
    public static final int REQUEST_CODE = 0xface;
    static final String EXTRA_TOKEN = "facebookAccessToken";
    static final String EXTRA_USER_ID = "facebookUserId";

    private static LoginManager instance;

    public static LoginManager getInstance() {
        if (instance == null) instance = new LoginManager();
        return instance;
    }

    /** The stand-in sign-in screen has one way to sign in, so the audience changes nothing. */
    public LoginManager setDefaultAudience(DefaultAudience defaultAudience) {
        return this;
    }

    /** The stand-in sign-in screen has one way to sign in, so the behavior changes nothing. */
    public LoginManager setLoginBehavior(LoginBehavior loginBehavior) {
        return this;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
                return;
            }
            String token = data != null ? data.getStringExtra(EXTRA_TOKEN) : null;
            if (token == null) {
                callback.onError(new FacebookException("no access token in the sign-in result"));
                return;
            }
            AccessToken accessToken = new AccessToken(token, data.getStringExtra(EXTRA_USER_ID));
            AccessToken.setCurrentAccessToken(accessToken);
            callback.onSuccess(new LoginResult(accessToken));
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // The permissions are not used: the sign-in screen starts the same way whatever is asked
        // for.
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class), REQUEST_CODE);
    }

    public void logOut() {
        // This only clears the token. Facebook's logOut also clears the current Profile.
        AccessToken.setCurrentAccessToken(null);
    }

    /** Test hook: the result intent (RESULT_OK) the sign-in screen returns for this user. */
    public static Intent resultIntentFor(String userId, String token) {
        return new Intent().putExtra(EXTRA_USER_ID, userId).putExtra(EXTRA_TOKEN, token);
    }
}
