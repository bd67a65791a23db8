/*
 * Covers LoginManager's static login calls end to end. Each test launches through AppProcess,
 * delivers the Facebook or Google sign-in screen's activity result, and reads the GameController
 * messages that follow. Firebase and the Facebook token are reset before each test, but no launch
 * happens there, so a test can first create accounts or documents for the launch to find.
 * getLoginType is 1 after anonymous sign-in, 2 after Facebook, 3 after Google and 0 after logout.
 */
package com.lansaren.music.tap.tap2.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.lansaren.music.tap.tap2.AppProcess;
import com.lansaren.music.tap.tap2.DataManager;
import com.lansaren.music.tap.tap2.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

/** Unity's login calls, from LoginManager's static methods to the messages GameController hears. */
@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {
    /**
     * signIn checks that the sign-in screen was started with these request codes.
     */
    private static final int FACEBOOK = com.facebook.login.LoginManager.REQUEST_CODE, GOOGLE = 9001;
    private ActivityController<MainActivity> app;

    @Before
    public void reset() {
        FirebaseAuth.resetForTests();
        FirebaseFirestore.resetForTests();
        // Clears any Facebook token left by an earlier test, so only the logins made here are
        // current.
        AccessToken.setCurrentAccessToken(null);
    }

    private void launch() throws Exception {
        app = AppProcess.launch();
    }

    private void relaunch() throws Exception {
        app = AppProcess.relaunch(app);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String uid() {
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** The message sent `back` messages before the last, as "Method(text)". */
    private static String last(int back) {
        List<String[]> m = UnityPlayer.messages();
        // back counts from the end. With messages ending A(x), B(y), last(0) is B(y) and last(1)
        // is A(x).
        String[] msg = m.get(m.size() - 1 - back);
        return msg[1] + "(" + msg[2] + ")";
    }

    private static String text(int back) {
        List<String[]> m = UnityPlayer.messages();
        return m.get(m.size() - 1 - back)[2];
    }

    private static boolean dialogShowing() {
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    /** Starts a login; the sign-in screen's result comes back to the activity, as on a device. */
    private void signIn(Runnable login, int requestCode, int resultCode, Intent data) {
        login.run();
        idle();
        // The loading dialog must be up while the sign-in screen is open.
        assertTrue(dialogShowing());
        IntentForResult started = shadowOf(app.get()).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        shadowOf(app.get()).receiveResult(started.intent, resultCode, data);
        idle();
    }

    private void facebook(String account, String token) {
        signIn(LoginManager::loginFacebook, FACEBOOK, Activity.RESULT_OK,
                com.facebook.login.LoginManager.resultIntentFor(account, token));
    }

    private static void writeMaster(String uid) {
        FirebaseFirestore.getInstance().document("users/" + uid + "/masters/master")
                .set(Collections.singletonMap("song", Collections.singletonMap("score", 5)));
        idle();
    }

    @Test
    public void firstLaunchSignsInAnonymously() throws Exception {
        launch();
        assertEquals("OnUserLoginAnonymously(" + uid() + ")", last(0));
        assertEquals(1, LoginManager.getLoginType());
    }

    @Test
    public void facebookLoginLinksTheAnonymousUserAsAFirstLogin() throws Exception {
        launch();
        String anonymous = uid();
        facebook("fb1", "token1");
        // The uid is unchanged, so the Facebook account was linked onto the anonymous user rather
        // than creating a new one.
        assertEquals(anonymous, uid());
        assertEquals("OnLoginSuccess()", last(2));
        assertTrue(last(1).startsWith("OnRetrievedUserData("));
        JSONObject info = new JSONObject(text(1)).getJSONObject("UserInfo");
        assertEquals(anonymous, info.getString("uid"));
        // UserInfo pairs the Firebase uid with the Facebook account id, given as uid3rd.
        assertEquals("fb1", info.getString("uid3rd"));
        assertEquals("OnUserFirstLogin()", last(0));
        assertEquals(2, LoginManager.getLoginType());
    }

    /** The account already has a user: that user signs in; its saved data waits for confirmLogin. */
    @Test
    public void facebookCollisionSignsInTheOwnerAndConfirmLoginTakesItsData() throws Exception {
        AccessToken.setCurrentAccessToken(new AccessToken("token2", "fb2"));
        // Signing in directly with the credential before launch makes fb2 already belong to a
        // separate user, whose uid is kept as owner.
        FirebaseAuth.getInstance().signInWithCredential(FacebookAuthProvider.getCredential("token2"));
        idle();
        String owner = uid();
        FirebaseAuth.getInstance().signOut();
        writeMaster(owner);
        launch();

        facebook("fb2", "token2");
        // The credential collides, so the current user switches from the launch's anonymous user
        // to owner.
        assertEquals(owner, uid());
        assertEquals("OnLoginSuccess()", last(1));
        assertTrue(last(0).startsWith("OnRetrievedOldUserData("));
        JSONObject old = new JSONObject(text(0));
        assertEquals(5, old.getJSONObject("song").getInt("score"));
        assertEquals(owner, old.getJSONObject("UserInfo").getString("uid"));

        // Confirming with the received text stores each entry in DataManager as JSON text under
        // its key.
        LoginManager.confirmLogin(text(0));
        assertEquals("{\"score\":5}", DataManager.getDataWithKey("song"));
        relaunch();
        assertEquals(owner, uid());
        // On relaunch the owner stays signed in, and Unity gets OnInitLoginState instead of an
        // anonymous sign-in.
        assertEquals("OnInitLoginState()", last(0));
        assertEquals(2, LoginManager.getLoginType());
    }

    @Test
    public void facebookCancelOrUnreadableDataFailsAndClosesTheDialog() throws Exception {
        launch();
        signIn(LoginManager::loginFacebook, FACEBOOK, Activity.RESULT_CANCELED, null);
        assertEquals("OnLoginFail(1)", last(0));
        assertFalse(dialogShowing());

        // Signed in, but the account's data can't be read: the login fails the same way.
        FirebaseFirestore.setOfflineForTests(true);
        facebook("fb4", "token4");
        assertEquals("OnLoginSuccess()", last(1));
        assertEquals("OnLoginFail(1)", last(0));
        assertFalse(dialogShowing());
    }

    @Test
    public void googleLoginFailsWithoutAnAccountAndSucceedsWithOne() throws Exception {
        launch();
        // RESULT_OK with an empty intent carries no Google account, so it fails like a cancel.
        signIn(LoginManager::loginGoogle, GOOGLE, Activity.RESULT_OK, new Intent());
        assertEquals("OnLoginFail(1)", last(0));

        signIn(LoginManager::loginGoogle, GOOGLE, Activity.RESULT_OK, GoogleSignIn.resultIntentFor("g1", "gt"));
        assertEquals("OnLoginSuccess()", last(2));
        assertEquals("OnUserFirstLogin()", last(0));
        assertEquals(3, LoginManager.getLoginType());
    }

    @Test
    public void logoutSyncsPendingDataFirst() throws Exception {
        launch();
        // The branch path is built before logout, while the first user is still current.
        String branch = "users/" + uid() + "/branches/"
                + app.get().getSharedPreferences("KEY_USER_DATA", 0).getString("KEY_USER_UUID", null);
        DataManager.saveData("song", "{\"score\":7}");
        LoginManager.logout();
        idle();
        assertEquals("OnLogoutSuccess()", last(0));
        assertEquals(0, LoginManager.getLoginType());
        com.google.android.gms.tasks.Task<com.google.firebase.firestore.DocumentSnapshot> doc =
                FirebaseFirestore.getInstance().document(branch).get();
        idle();
        // Score 7 reaching the old branch shows that logout synced the unsent save.
        assertEquals(Collections.singletonMap("score", 7L), doc.getResult().getData().get("song"));
    }

    @Test
    public void relaunchRestoresAnAnonymousUserAndSignsOutAnUnfinishedLogin() throws Exception {
        launch();
        String anonymous = uid();
        relaunch();
        assertEquals("OnUserLoginAnonymously(" + anonymous + ")", last(0));
        assertEquals(1, LoginManager.getLoginType());

        writeMaster(anonymous);
        facebook("fb3", "token3");
        // The Facebook login stops at OnRetrievedOldUserData, and confirmLogin is never called.
        assertTrue(last(0).startsWith("OnRetrievedOldUserData("));
        relaunch();
        // Relaunching while the login is unconfirmed signs that user out and signs in a new
        // anonymous user.
        assertNotEquals(anonymous, uid());
        assertEquals("OnUserLoginAnonymously(" + uid() + ")", last(0));
        assertEquals(1, LoginManager.getLoginType());
    }
}
