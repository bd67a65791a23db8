/*
 * Drives ads the way Unity does, through AdHelper, under Robolectric. Each test launches
 * MainActivity, waits for the SDK's background setup and clears earlier Unity messages. It then
 * runs the main looper and checks the messages sent to GameController, the loaded state, the
 * dialogs and the logged analytics events.
 */
package com.lansaren.music.tap.tap2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lansaren.opensdk.ad.EyuAdManager;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Rewarded and interstitial ads as Unity drives them through AdHelper, with the shipped ad settings. */
@RunWith(RobolectricTestRunner.class)
public class AdHelperTest {

    /** Launches the app; the ad SDK builds its controllers on a thread of its own, which is awaited. */
    private static void launch() throws InterruptedException {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Only threads with the default "Thread-" name prefix are joined, each for up to five
        // seconds.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("Thread-")) t.join(5000);
        }
        // The main looper runs after the background work is done, and the messages from startup
        // are cleared, so each test sees only its own messages.
        idle();
        UnityPlayer.clearMessages();
    }

    private static void idle() {
        // Runs every task queued on the paused main looper, which is where ad callbacks get
        // delivered.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> adMessages() {
        List<String> out = new ArrayList<>();
        for (String[] m : UnityPlayer.messages()) {
            // Every message is sent to GameController. The method and place id are joined as
            // "method:place" for comparison.
            assertEquals("GameController", m[0]);
            out.add(m[1] + ":" + m[2]);
        }
        return out;
    }

    @Test
    public void loadedRewardAdIsShownAndRewardedAfterCloseAndReward() throws Exception {
        launch();
        AdHelper.loadRewardAd("reward_ad");
        idle();
        assertTrue(EyuAdManager.getInstance().isAdLoaded("reward_ad"));
        AdHelper.showRewardAd("reward_ad");
        idle();
        // The close is reported before the reward.
        assertEquals(Arrays.asList("OnAdShowed:reward_ad", "OnAdClosed:reward_ad", "OnAdRewarded:reward_ad"),
                adMessages());
        // A shown ad is used up, so the place is no longer loaded after the show.
        assertFalse(EyuAdManager.getInstance().isAdLoaded("reward_ad"));
        // Event names are the cache group id "reward_group" followed by the suffixes in
        // AdapterConstant.
        String events = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).getLoggedEvents().toString();
        for (String e : new String[]{"reward_group_load_success", "reward_group_show", "reward_group_rewarded"}) {
            assertTrue(events, events.contains(e));
        }
    }

    @Test
    public void rewardAdNotLoadedShowsLoadingDialogUntilItLoads() throws Exception {
        launch();
        AdHelper.showRewardAd("reward_ad");
        // Showing an unloaded reward ad opens the loading dialog at once, before the looper runs.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(0, UnityPlayer.messages().size());
        idle();
        // Once the queued load finishes, the dialog closes and the ad shows with no second show
        // call.
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("OnAdShowed:reward_ad", "OnAdClosed:reward_ad", "OnAdRewarded:reward_ad"),
                adMessages());
    }

    @Test
    public void interstitialIsShownOncePerLoadAndReportsClick() throws Exception {
        launch();
        AdHelper.loadInterstitialAd("interstitial_ad");
        idle();
        AdHelper.showInterstitialAd("interstitial_ad");
        // The click happens before idle, while the interstitial is on screen.
        assertEquals(1, MaxAd.clickOnScreen());
        idle();
        // This second show comes after the close, with nothing loaded, and it adds no messages.
        AdHelper.showInterstitialAd("interstitial_ad");
        idle();
        assertEquals(Arrays.asList("OnAdShowed:interstitial_ad", "OnAdClicked:interstitial_ad",
                "OnAdClosed:interstitial_ad"), adMessages());
    }

    @Test
    public void unknownPlaceDoesNothing() throws Exception {
        launch();
        AdHelper.loadRewardAd("no_such_place");
        AdHelper.showRewardAd("no_such_place");
        AdHelper.loadInterstitialAd("no_such_place");
        AdHelper.showInterstitialAd("no_such_place");
        idle();
        assertEquals(0, UnityPlayer.messages().size());
        // An unknown place opens no loading dialog either.
        assertEquals(null, ShadowDialog.getLatestDialog());
        // A real place still loads afterwards, so the unknown-place calls left nothing broken.
        AdHelper.loadRewardAd("reward_ad");
        idle();
        assertTrue(EyuAdManager.getInstance().isAdLoaded("reward_ad"));
    }
}
