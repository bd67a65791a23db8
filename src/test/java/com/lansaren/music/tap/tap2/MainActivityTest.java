/*
 * Runs the plain launch once and checks two of its results. The ad SDK is configured from the
 * shipped settings, with reward_ad as a rewarded placement. An anonymous Firebase sign-in is
 * reported to GameController with the new uid.
 */
package com.lansaren.music.tap.tap2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.lansaren.opensdk.ad.base.AdConfigManager;
import com.lansaren.opensdk.ad.base.model.AdFormat;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The start: launches MainActivity as a device would; Unity's messages are printed as they are sent.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchConfiguresAdsAndSignsInAnonymously() {
        System.out.println("Launching MainActivity");
        Robolectric.buildActivity(MainActivity.class).setup();
        // Idling runs whatever setup posted to the main looper before the assertions read its
        // results.
        shadowOf(Looper.getMainLooper()).idle();

        // UnityPlayer prints each message it is sent.
        List<String[]> messages = UnityPlayer.messages();
        System.out.println("Ad SDK configured from the shipped settings, places: " + AdConfigManager.getInstance().getAdPlaceMap().keySet());
        assertEquals(AdFormat.REWARDED, AdConfigManager.getInstance().getAdFormat("reward_ad"));
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertNotNull(uid);
        // The anonymous sign-in must be the last message sent during launch.
        String[] last = messages.get(messages.size() - 1);
        assertEquals("GameController", last[0]);
        assertEquals("OnUserLoginAnonymously", last[1]);
        assertEquals(uid, last[2]);
    }
}
