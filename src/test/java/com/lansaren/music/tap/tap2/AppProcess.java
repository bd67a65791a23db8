/*
 * Simulates a cold start of the app within one Robolectric test. launch clears the static state of
 * LoginManager and DataManager and empties UnityPlayer's message log. It then builds MainActivity
 * through setup and drains the main looper. Firebase users, Firestore documents and shared
 * preferences are left as they are, so a relaunch sees what the previous launch stored.
 */
package com.lansaren.music.tap.tap2;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lansaren.music.tap.tap2.login.LoginManager;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/** Launches of the app as new processes: fresh bridge statics; the user, preferences and server are kept. */
public final class AppProcess {

    public static ActivityController<MainActivity> launch() throws Exception {
        for (String f : new String[]{"firstInvocation", "sIsLogin", "mAuthMng"}) {
            Field field = LoginManager.class.getDeclaredField(f);
            field.setAccessible(true);
            // Field.set cannot put null into a primitive field, so the boolean flags get false and
            // the object fields get null.
            field.set(null, field.getType() == boolean.class ? (Object) false : null);
        }
        Field dm = DataManager.class.getDeclaredField("sInstance");
        dm.setAccessible(true);
        dm.set(null, null);
        UnityPlayer.clearMessages();
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return app;
    }

    public static ActivityController<MainActivity> relaunch(ActivityController<MainActivity> app) throws Exception {
        app.pause().stop().destroy();
        return launch();
    }
}
