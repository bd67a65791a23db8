/*
 * Exercises DataManager's static save and read calls against preferences and the signed-in user's
 * Firestore branch document. Each test starts from reset Firebase state and a fresh launch.
 * Relaunch goes through AppProcess, so preferences and documents survive it. Time moves only
 * through the main looper: idle runs queued work, and minute moves past one sync period, so sync
 * timing is checked without real waits.
 */
package com.lansaren.music.tap.tap2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.lansaren.music.tap.tap2.login.LoginManager;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

/** Unity's save data calls (DataManager's static methods), kept locally and synced for the signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {
    private ActivityController<MainActivity> app;

    @Before
    public void reset() throws Exception {
        // Resetting before the launch means the launch's anonymous sign-in starts with no
        // documents from other tests.
        FirebaseAuth.resetForTests();
        FirebaseFirestore.resetForTests();
        launch();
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

    private static void minute() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
    }

    /**
     * Builds users/<uid>/branches/<device UUID from KEY_USER_DATA>. For uid u1 and UUID d1 it
     * gives users/u1/branches/d1. It needs a signed-in user, so it is only called after launch.
     */
    private String branch() {
        return "users/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/branches/"
                + app.get().getSharedPreferences("KEY_USER_DATA", 0).getString("KEY_USER_UUID", null);
    }

    private static Map<String, Object> read(String path) {
        // The task completes on the main looper, so the read is idled before getResult. A missing
        // document gives null data, which the tests take as nothing synced.
        Task<DocumentSnapshot> doc = FirebaseFirestore.getInstance().document(path).get();
        idle();
        return doc.getResult().getData();
    }

    /** Facebook sign-in as on a device; returns the saved data Unity is asked to confirm. */
    private String signInWithFacebook() {
        LoginManager.loginFacebook();
        idle();
        // The Facebook screen's result reaches the activity as on a device. When the account has a
        // master document, the last Unity message then carries its old saved data.
        shadowOf(app.get()).receiveResult(shadowOf(app.get()).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, com.facebook.login.LoginManager.resultIntentFor("fb1", "token1"));
        idle();
        return UnityPlayer.messages().get(UnityPlayer.messages().size() - 1)[2];
    }

    private static long deviceChanges() {
        // Counts every matching message since the last launch cleared the log.
        return UnityPlayer.messages().stream().filter(m -> m[1].equals("OnUserLoginDeviceChanged")).count();
    }

    private static void setDevice(String uid, String device) {
        FirebaseFirestore.getInstance().document("users/" + uid + "/masters/device")
                .set(Collections.singletonMap("cur_device", device));
        idle();
    }

    @Test
    public void savedDataIsReadBackAndKeptAcrossLaunchesWithTheDeviceId() throws Exception {
        String branch = branch();
        DataManager.saveData("song", "{\"score\":5}");
        // The truncated JSON is rejected, so song keeps score 5. Text that is not JSON stores
        // nothing under bad.
        DataManager.saveData("song", "{\"score\":");
        DataManager.saveData("bad", "not json");
        assertEquals("{\"score\":5}", DataManager.getDataWithKey("song"));
        assertNull(DataManager.getDataWithKey("bad"));
        assertNull(DataManager.getDataWithKey("never"));

        // The value is read back from preferences after the statics are reset. The branch path is
        // unchanged because both the user and the stored device UUID survive.
        relaunch();
        assertEquals("{\"score\":5}", DataManager.getDataWithKey("song"));
        assertEquals(branch, branch());
    }

    @Test
    public void cleanDataEmptiesMemoryAndPreferences() throws Exception {
        DataManager.saveData("song", "{\"score\":5}");
        DataManager.cleanData();
        assertNull(DataManager.getDataWithKey("song"));
        relaunch();
        assertNull(DataManager.getDataWithKey("song"));
    }

    @Test
    public void changedDataIsSyncedEachMinuteAndOnPause() {
        String branch = branch();
        DataManager.saveData("song", "{\"score\":5}");
        // Fifty seconds falls short of one sync period, so no branch document exists yet. The next
        // 61 seconds carry past the first tick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        assertNull(read(branch));
        minute();
        assertEquals(Collections.singletonMap("score", 5L), read(branch).get("song"));

        // Nothing changed: the next tick leaves the server's copy alone.
        FirebaseFirestore.getInstance().document(branch).set(Collections.singletonMap("x", 1L));
        minute();
        assertEquals(Collections.singletonMap("x", 1L), read(branch));

        DataManager.saveData("song", "{\"score\":6}");
        app.pause();
        idle();
        assertEquals(Collections.singletonMap("score", 6L), read(branch).get("song"));

        // A change saved while a sync's write is in flight goes up with the next sync.
        app.resume();
        DataManager.saveData("song", "{\"score\":7}");
        // syncData starts writing score 7, and score 8 is saved before idle lets that write
        // finish. The finished write must not mark the data as unchanged, or the pause sync below
        // would skip 8.
        DataManager.getInstance().syncData(null);
        DataManager.saveData("song", "{\"score\":8}");
        idle();
        app.pause();
        idle();
        assertEquals(Collections.singletonMap("score", 8L), read(branch).get("song"));
    }

    /** A provider login that found saved data holds every sync until Unity confirms it. */
    @Test
    public void noSyncWhileALoginWaitsForConfirmation() throws Exception {
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // A master document on the current account makes the Facebook sign-in return old data and
        // then wait for confirmLogin.
        FirebaseFirestore.getInstance().document("users/" + uid + "/masters/master")
                .set(Collections.singletonMap("song", Collections.singletonMap("score", 5L)));
        String old = signInWithFacebook();

        DataManager.saveData("song", "{\"score\":6}");
        minute();
        app.pause();
        idle();
        assertNull(read(branch()));

        app.resume();
        // Confirming with the returned text lifts the hold, so the next tick syncs score 7.
        LoginManager.confirmLogin(old);
        DataManager.saveData("song", "{\"score\":7}");
        minute();
        assertEquals(Collections.singletonMap("score", 7L), read(branch()).get("song"));
    }

    /** Each device holds one listener on the account's device record until logout, and never hears of itself. */
    @Test
    public void aSignInOnAnotherDeviceIsReported() throws Exception {
        // Device A: launch, Facebook sign-in to an account with saved data, confirmLogin.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        FirebaseFirestore.getInstance().document("users/" + uid + "/masters/master")
                .set(Collections.singletonMap("song", Collections.singletonMap("score", 5L)));
        LoginManager.confirmLogin(signInWithFacebook());
        idle();
        assertEquals(0, deviceChanges());
        setDevice(uid, "another-device");
        assertEquals(1, deviceChanges());

        // A logs out and plays on anonymously: the old account's record is no longer its own.
        LoginManager.logout();
        idle();
        assertEquals("OnUserLoginAnonymously", UnityPlayer.messages().get(UnityPlayer.messages().size() - 1)[1]);
        setDevice(uid, "third-device");
        // After logout nothing more is counted for the old account, so the count stays at one.
        assertEquals(1, deviceChanges());

        // Device B: a fresh install signs in to the same account and confirms: nothing to report.
        app.pause().stop().destroy();
        FirebaseAuth.getInstance().signOut();
        // Clearing both preference files removes the stored device UUID and login state, so the
        // next launch acts as a fresh install.
        for (String prefs : new String[]{"KEY_USER_DATA", "KEY_LOGIN_PREFERENCES"}) {
            app.get().getSharedPreferences(prefs, 0).edit().clear().commit();
        }
        // launch clears the message log, so deviceChanges counts from zero for device B.
        launch();
        LoginManager.confirmLogin(signInWithFacebook());
        idle();
        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertEquals(0, deviceChanges());
    }
}
