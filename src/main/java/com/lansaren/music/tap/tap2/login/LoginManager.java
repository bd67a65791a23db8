/*
 * Manages sign-in for a Unity game on Android through Firebase Auth: anonymous sign-in goes
 * straight to Firebase, while Facebook and Google go through a provider manager that reports back
 * via a shared callback. All state is static, and setup must run first to bind the Activity and
 * the SharedPreferences that hold the login type and login step. onResume and onPause attach and
 * detach an auth state listener. On its first call, that listener either restores a completed
 * login or signs out an unfinished one, and it falls back to anonymous sign-in when no user is
 * present. Every outcome is reported to Unity's GameController object through UnitySendMessage.
 */
package com.lansaren.music.tap.tap2.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import ca.fuzzlesoft.JsonCompose;
import ca.fuzzlesoft.JsonParse;

import com.lansaren.music.tap.tap2.DataManager;
import com.lansaren.opensdk.ad.base.LoadingDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

public class LoginManager {
    private static String TAG = "LoginManager";

    private static final String KEY_LOGIN_PREFERENCES = "KEY_LOGIN_PREFERENCES";
    private static final String KEY_LOGIN_TYPE = "KEY_LOGIN_TYPE";
    private static final String KEY_LOGIN_STEP = "KEY_LOGIN_STEP";
    /**
     * Key inside the user data map handled by DataManager, not a preferences key.
     */
    private static final String KEY_USERINFO = "UserInfo";

    /**
     * Persisted progress of a login. Only LOGIN_STEP_LOGIN_SUCCESS counts as finished on the next
     * launch. AUTH_SUCCESS means the provider sign-in worked but the cloud data was not yet
     * confirmed. Step 0 is the stored default and is also written when an unfinished login is
     * signed out.
     */
    public static final int LOGIN_STEP_INITIAL = 1;
    public static final int LOGIN_STEP_AUTH_SUCCESS = 2;
    public static final int LOGIN_STEP_LOGIN_SUCCESS = 3;

    /**
     * Persisted in preferences. In setup, any value above LOGIN_TYPE_NOT_LOGIN counts as logged in
     * before Firebase reports anything.
     */
    public static final int LOGIN_TYPE_NOT_LOGIN = 0;
    public static final int LOGIN_TYPE_ANONYMOUSLY = 1;
    public static final int LOGIN_TYPE_FACEBOOK = 2;
    public static final int LOGIN_TYPE_GOOGLE = 3;

    private static LoginManager sInstance;
    private static int sLoginType = LOGIN_TYPE_NOT_LOGIN;

    private static Activity sActivity;
    private static SharedPreferences sharedPreferences;
    private static AuthBase mAuthMng;
    private static FirebaseAuth.AuthStateListener sAuthListener;
    /**
     * Set in setup from the stored type, or by the auth listener when Firebase reports a user.
     * Cleared by logout and by the unfinished-login sign-out. The data-load callbacks discard
     * their results while it is false.
     */
    private static boolean sIsLogin;
    /**
     * Static, so the restore-or-sign-out decision runs once per process even though onResume
     * re-registers the listener many times.
     */
    private static boolean firstInvocation;
    /**
     * Limits anonymous sign-in to one attempt per stretch of null-user notifications. It is
     * re-armed whenever a user appears.
     */
    private static boolean tryLoginAnonymously;
    private static LoadingDialog sLoadingDialog;
    /**
     * Routes Facebook and Google results into the same handlers that the anonymous path calls
     * directly.
     */
    private static LoginCompleteCallback sLoginCallback = new LoginCompleteCallback() {
        @Override
        public void onFail(Exception error, int loginType) {
            onLoginFail(error, loginType);
        }

        @Override
        public void onSuccess(FirebaseUser user, Map<String, Object> info, int loginType) {
            onLoginSuccess(user, info, loginType);
        }
    };

    /**
     * The instance carries only the lifecycle methods setup, onResume, onPause and
     * onActivityResult; every field it uses is static.
     */
    public static LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    /**
     * Requires setup to have run. A success passes null profile info, so no third-party analytics
     * property is set. A synchronous exception from the sign-in call is reported like a failed
     * task.
     */
    public static void loginAnonymously(){
        if(sActivity == null){
            Log.e(TAG, "activity is null");
            return;
        }

        sActivity.runOnUiThread(() -> {
            try {
                FirebaseAuth.getInstance().signInAnonymously().addOnCompleteListener(task -> {
                    if(task.isSuccessful()){
                        Log.d(TAG, "loginAnonymously success");
                        onLoginSuccess(task.getResult().getUser(), null, LOGIN_TYPE_ANONYMOUSLY);
                    } else {
                        onLoginFail(task.getException(), LOGIN_TYPE_ANONYMOUSLY);
                    }
                });
            }catch (Exception e){
                Log.e(TAG, "loginAnonymously fail, e=", e);
                onLoginFail(e, LOGIN_TYPE_ANONYMOUSLY);
            }
        });
    }

    /**
     * Replaces mAuthMng, so later onActivityResult and logout calls go to the Facebook manager.
     * The loading dialog shown here is hidden on cancel in onActivityResult, or after the data
     * load in onLoginSuccess.
     */
    public static void loginFacebook() {
        if (sActivity == null) {
            Log.e(TAG, "activity is null");
            return;
        }

        Log.d(TAG, "loginFacebook");
        showLoadingDialog();
        mAuthMng = new FacebookAuthManager(sActivity);
        mAuthMng.login(sLoginCallback);
    }

    /**
     * Same flow as loginFacebook, with the Google manager.
     */
    public static void loginGoogle() {
        if (sActivity == null) {
            Log.e(TAG, "activity is null");
            return;
        }

        Log.d(TAG, "loginGoogle");
        showLoadingDialog();
        mAuthMng = new GoogleAuthManager(sActivity);
        mAuthMng.login(sLoginCallback);
    }

    /**
     * Pushes pending data to the cloud before signing out when DataManager reports a need to sync.
     * The logout still happens if that sync fails.
     */
    public static void logout() {
        if(sActivity == null){
            Log.e(TAG, "activity is null");
            return;
        }

        if(!DataManager.getInstance().isNeedSyncData()) {
            _logout();
        } else {
            DataManager.getInstance().syncData(new DataManager.SyncDataCallback() {
                @Override
                public void onSuccess() {
                    _logout();
                }

                @Override
                public void onFail(Exception e) {
                    Log.w(TAG, "logout syncData fail, e=" + e);
                    _logout();
                }
            });
        }
    }

    /**
     * Resets the type, step and listening state in that order, then notifies Unity. Any exception
     * along the way is reported as OnLogoutFail instead. mAuthMng is kept, so a later logout
     * reaches the same provider manager.
     */
    private static void _logout(){
        try {
            if (mAuthMng != null) {
                mAuthMng.logout();
            }
            sIsLogin = false;
            setLoginType(LOGIN_TYPE_NOT_LOGIN);
            setLoginStep(LOGIN_STEP_INITIAL);
            DataManager.getInstance().stopListenToUser();
            DataManager.getInstance().setWaitLoginConfirm(false);
            UnityPlayer.UnitySendMessage("GameController", "OnLogoutSuccess", "");
        }catch(Exception e){
            UnityPlayer.UnitySendMessage("GameController", "OnLogoutFail", "");
        }
    }

    /**
     * An anonymous login completes at once. A third-party login stops at AUTH_SUCCESS, loads the
     * account's cloud data, and completes either here (a new account) or later in confirmLogin (an
     * existing account).
     */
    private static void onLoginSuccess(FirebaseUser user, Map<String, Object> info, int loginType) {
        setLoginType(loginType);

        if(info != null) {
            // info is null for anonymous logins. For providers it carries PROFILE_USERID,
            // PROFILE_NICKNAME and PROFILE_AVATAR.
            FirebaseAnalytics.getInstance(sActivity).setUserProperty("userId3rd", (String) info.get("PROFILE_USERID"));
        }

        if(user != null){
            final String uid = user.getUid();
            FirebaseAnalytics.getInstance(sActivity).setUserId(uid);
            DataManager.getInstance().setUser(uid);

            if(loginType == LOGIN_TYPE_ANONYMOUSLY){
                DataManager.getInstance().listenToUser();
                DataManager.getInstance().updateLoginDevice();
                setLoginStep(LOGIN_STEP_LOGIN_SUCCESS);
                UnityPlayer.UnitySendMessage("GameController", "OnUserLoginAnonymously", uid);
            } else {
                UnityPlayer.UnitySendMessage("GameController", "OnLoginSuccess", "");
                setLoginStep(LOGIN_STEP_AUTH_SUCCESS);
                showLoadingDialog();
                // While set, local data is kept off the account until the player confirms. Cleared
                // below for a new account, or in confirmLogin.
                DataManager.getInstance().setWaitLoginConfirm(true);
                DataManager.getInstance().loadData(false, new DataManager.LoadDataCallback() {
                    @Override
                    public void onSuccess(Map<String, Object> data) {
                        hideLoadingDialog();
                        // sIsLogin is set by the auth listener once Firebase reports the user. If
                        // a logout intervened, the loaded data is dropped and the step stays at
                        // AUTH_SUCCESS.
                        if(!sIsLogin){
                            Log.w(TAG, "loadDataWhileLogin, login = false");
                            return;
                        }

                        // The account already has data. It is sent to Unity as
                        // OnRetrievedOldUserData, and the login waits for confirmLogin. A missing
                        // UserInfo entry is written to the cloud and also added to the map that is
                        // sent.
                        if(data != null) {
                            Map<String, Object> oldUserInfo = (Map<String, Object>) data.get(KEY_USERINFO);
                            if (oldUserInfo == null) {
                                // info is dereferenced here, so a provider manager must pass a
                                // non-null profile map on success.
                                final Map<String, Object> userInfo = new HashMap<String, Object>() {{
                                    put("uid", uid);
                                    put("name", info.get("PROFILE_NICKNAME"));
                                    put("avatar", info.get("PROFILE_AVATAR"));
                                    put("uid3rd", info.get("PROFILE_USERID"));
                                }};
                                DataManager.getInstance().saveData(KEY_USERINFO, userInfo);
                                data.put(KEY_USERINFO, userInfo);
                            }
                            UnityPlayer.UnitySendMessage("GameController", "OnRetrievedOldUserData", JsonCompose.compose(data));
                        } else {
                            final Map<String, Object> userInfo = new HashMap<String, Object>() {{
                                put("uid", uid);
                                put("name", info.get("PROFILE_NICKNAME"));
                                put("avatar", info.get("PROFILE_AVATAR"));
                                put("uid3rd", info.get("PROFILE_USERID"));
                            }};
                            DataManager.getInstance().saveData(KEY_USERINFO, userInfo);
                            DataManager.getInstance().setWaitLoginConfirm(false);
                            DataManager.getInstance().listenToUser();
                            DataManager.getInstance().updateLoginDevice();
                            setLoginStep(LOGIN_STEP_LOGIN_SUCCESS);
                            UnityPlayer.UnitySendMessage("GameController", "OnRetrievedUserData", JsonCompose.compose(new HashMap<String, Object>() {
                                {
                                    put(KEY_USERINFO, userInfo);
                                }
                            }));
                            UnityPlayer.UnitySendMessage("GameController", "OnUserFirstLogin", "");
                        }
                    }

                    @Override
                    public void onFail(Exception error) {
                        Log.w(TAG, "loadDataWhileLogin fail, error=" + error);
                        // The login stays unconfirmed: waitLoginConfirm keeps local data off the
                        // account, and the next launch signs it out as unfinished.
                        hideLoadingDialog();
                        onLoginFail(error, loginType);
                    }
                });
            }
        }
    }

    /**
     * Sends "1" for any failure, including a null error. A FirebaseAuthUserCollisionException is
     * sent as "17012" instead.
     */
    private static void onLoginFail(Exception error, int loginType) {
        String errorCode = "1";

        if(error != null){
            Log.w(TAG, "onLoginFail, loginType="+loginType+", error=" + error);
            if(error instanceof FirebaseAuthUserCollisionException){
                errorCode = "17012";
            }
        }

        UnityPlayer.UnitySendMessage("GameController", "OnLoginFail", errorCode);
    }

    /**
     * Finishes a third-party login left at AUTH_SUCCESS by replacing the user data with the parsed
     * JSON. If parsing throws, nothing has changed and the step stays at AUTH_SUCCESS. A later
     * throw leaves the earlier steps applied.
     */
    public static void confirmLogin(String userData) {
        try{
            Map<String, Object> data = JsonParse.map(userData);
            DataManager.getInstance().setWaitLoginConfirm(false);
            DataManager.getInstance().listenToUser();
            DataManager.getInstance().updateLoginDevice();
            DataManager.getInstance().replaceUserData(data);
            setLoginStep(LOGIN_STEP_LOGIN_SUCCESS);
        }catch(Exception e){
            Log.w(TAG, "saveData error, e=", e);
        }
    }

    private static void setLoginStep(int step) {
        // apply() writes asynchronously. A crash right after can lose the step, and the next
        // launch then treats the login as unfinished.
        sharedPreferences.edit().putInt(KEY_LOGIN_STEP, step).apply();
    }

    private static int getLoginStep(){
        // Returns 0 when nothing is stored. Neither 0 nor LOGIN_STEP_INITIAL equals
        // LOGIN_STEP_LOGIN_SUCCESS, so both trigger a sign-out at startup if Firebase still has a
        // user.
        return sharedPreferences.getInt(KEY_LOGIN_STEP, 0);
    }

    /**
     * Keeps the in-memory copy that getLoginType returns in step with preferences.
     */
    private static void setLoginType(int loginType) {
        sLoginType = loginType;
        sharedPreferences.edit().putInt(KEY_LOGIN_TYPE, loginType).apply();
    }

    /**
     * With local user data present, it only restores the analytics property. Otherwise it loads
     * from the cloud with waitLoginConfirm set, and clears that flag only when data arrives. On
     * null data or a failed load, the flag stays set.
     */
    private static void initLoginState(){
        Map<String, Object> userData = DataManager.getInstance().getUserData();
        if(userData != null && userData.size() > 0){
            Map<String, Object> userInfo = (Map<String, Object>) userData.get(KEY_USERINFO);
            if(userInfo != null && userInfo.containsKey("uid3rd")){
                FirebaseAnalytics.getInstance(sActivity).setUserProperty("userId3rd", (String)userInfo.get("uid3rd"));
            }
        } else {
            DataManager.getInstance().setWaitLoginConfirm(true);
            DataManager.getInstance().loadData(true, new DataManager.LoadDataCallback() {
                @Override
                public void onSuccess(Map<String, Object> data) {
                    if(!sIsLogin){
                        Log.w(TAG, "loadDataWhileRestoreLogin, login = false");
                        return;
                    }

                    if(data != null) {
                        Map<String, Object> userInfo = (Map<String, Object>) data.get(KEY_USERINFO);
                        if(userInfo != null && userInfo.containsKey("uid3rd")){
                            FirebaseAnalytics.getInstance(sActivity).setUserProperty("userId3rd", (String)userInfo.get("uid3rd"));
                        }
                        UnityPlayer.UnitySendMessage("GameController", "OnRetrievedUserData", JsonCompose.compose(data));
                        DataManager.getInstance().setWaitLoginConfirm(false);
                    } else {
                        Log.w(TAG, "initLoginState, data = null");
                    }
                }

                @Override
                public void onFail(Exception error) {
                    Log.w(TAG, "loadDataWhileRestoreLogin fail, error=" + error);
                }
            });
        }
    }

    /**
     * Must precede every other call. It restores the stored type and recreates the Facebook or
     * Google manager so that logout and onActivityResult reach it. The listener is only built
     * here; onResume registers it.
     */
    public void setup(Activity activity) {
        sActivity = activity;
        sharedPreferences = sActivity.getSharedPreferences(KEY_LOGIN_PREFERENCES, Context.MODE_PRIVATE);
        sLoginType = sharedPreferences.getInt(KEY_LOGIN_TYPE, LOGIN_TYPE_NOT_LOGIN);
        Log.d(TAG, "setup sLoginType=" + sLoginType);
        if(sLoginType > LOGIN_TYPE_NOT_LOGIN){
            sIsLogin = true;
        }
        switch (sLoginType) {
            case LoginManager.LOGIN_TYPE_FACEBOOK: {
                mAuthMng = new FacebookAuthManager(sActivity);
                break;
            }
            case LoginManager.LOGIN_TYPE_GOOGLE: {
                mAuthMng = new GoogleAuthManager(sActivity);
                break;
            }
        }
        tryLoginAnonymously = true;
        sAuthListener = firebaseAuth -> {
            FirebaseUser user = firebaseAuth.getCurrentUser();
            int loginStep = getLoginStep();
            Log.d(TAG, "onAuthStateChanged sIsLogin=" + sIsLogin + ", user=" + user + ", loginStep=" + loginStep);
            // The first notification decides, once, whether the persisted login is trusted.
            if(!firstInvocation){
                firstInvocation = true;
                if(user != null){
                    // A user is present but the step never reached LOGIN_STEP_LOGIN_SUCCESS, for
                    // example when the app closed between AUTH_SUCCESS and confirmLogin. Returning
                    // skips the block below, so the anonymous fallback waits for the null-user
                    // notification that follows the sign-out.
                    if(loginStep != LOGIN_STEP_LOGIN_SUCCESS) {// need sign out
                        sActivity.runOnUiThread(() -> firebaseAuth.signOut());
                        setLoginType(LOGIN_TYPE_NOT_LOGIN);
                        setLoginStep(0);
                        sIsLogin = false;
                        return;
                    } else {
                        // A single provider entry whose id is "firebase" is treated as anonymous
                        // and overrides the stored type.
                        if(user.getProviderData().size() == 1) { //only 1 and in firebase then is anonymously
                            for(UserInfo ui : user.getProviderData()){
                                if(ui.getProviderId().equals("firebase")){
                                    setLoginType(LOGIN_TYPE_ANONYMOUSLY);
                                }
                            }
                        }

                        // A restored third-party login also runs initLoginState to recover the
                        // profile and cloud data.
                        if(sLoginType != LOGIN_TYPE_ANONYMOUSLY) {
                            final String uid = user.getUid();
                            FirebaseAnalytics.getInstance(sActivity).setUserId(uid);
                            DataManager.getInstance().setUser(uid);
                            DataManager.getInstance().listenToUser();
                            DataManager.getInstance().updateLoginDevice();
                            UnityPlayer.UnitySendMessage("GameController", "OnInitLoginState", "");
                            initLoginState();
                        } else{
                            final String uid = user.getUid();
                            FirebaseAnalytics.getInstance(sActivity).setUserId(uid);
                            DataManager.getInstance().setUser(uid);
                            DataManager.getInstance().listenToUser();
                            DataManager.getInstance().updateLoginDevice();
                            UnityPlayer.UnitySendMessage("GameController", "OnUserLoginAnonymously", uid);
                        }
                    }
                }
            }
            // A null user starts anonymous sign-in only when no login is recorded, and only once
            // until a user shows up.
            if (user != null) {
                sIsLogin = true;
                tryLoginAnonymously = true;
            } else if (!sIsLogin && tryLoginAnonymously) {
                loginAnonymously();
                tryLoginAnonymously = false;
            }
        };
    }

    /**
     * Firebase calls a newly added listener with the current state, so the first resume triggers
     * the startup decision.
     */
    public void onResume() {
        if(sAuthListener != null){
            FirebaseAuth.getInstance().addAuthStateListener(sAuthListener);
        }
    }

    /**
     * Notifications that arrive while paused are not delivered. The state is re-read on the next
     * resume.
     */
    public void onPause() {
        if(sAuthListener != null){
            FirebaseAuth.getInstance().removeAuthStateListener(sAuthListener);
        }
    }

    /**
     * Results are forwarded only when a provider manager exists. A cancel hides the loading
     * dialog. The method returns true in every case.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mAuthMng != null) {
            mAuthMng.onActivityResult(requestCode, resultCode, data);
            Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
            if(resultCode == Activity.RESULT_CANCELED){
                hideLoadingDialog();
            }
        }
        return true;
    }

    /**
     * Runs on the UI thread. At most one dialog exists at a time, and none is shown for a
     * finishing Activity.
     */
    public static void showLoadingDialog() {
        if (sActivity == null) {
            Log.e(TAG, "activity is null");
            return;
        }

        sActivity.runOnUiThread(() ->{
            if (sLoadingDialog == null && !sActivity.isFinishing()) {
                sLoadingDialog = new LoadingDialog(sActivity);
                sLoadingDialog.show();
            }
        });
    }

    /**
     * Dismisses on the calling thread. The reference is cleared even if dismiss throws, so the
     * next show creates a fresh dialog.
     */
    public static void hideLoadingDialog() {
        if (sActivity == null) {
            Log.e(TAG, "activity is null");
            return;
        }

        if (sLoadingDialog != null) {
            try {
                sLoadingDialog.dismiss();
            }catch (Exception e){
                Log.e(TAG, "hideLoadingDialog Exception", e);
            }
            sLoadingDialog = null;
        }
    }

    /**
     * Returns the cached type. The auth listener may have changed it to anonymous from the stored
     * value.
     */
    public static int getLoginType(){
        return sLoginType;
    }

    /**
     * Implemented by sLoginCallback. The Facebook and Google managers report through it.
     */
    public interface LoginCompleteCallback {
        void onFail(Exception error, int loginType);

        void onSuccess(FirebaseUser user, Map<String, Object> info, int loginType);
    }
}
