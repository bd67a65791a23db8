/*
 * Covers the splash ad shown right after preInit, and the inter_reward_ad place whose callbacks
 * reach the app's AdHelper and Unity. Each test starts the app through NativeBannerAdTest.launch,
 * so Unity messages from startup are already cleared. showSplash preInits the manager with the
 * shipped remote-config strings, with the splash key swapped by text replace. It then shows the
 * splash in a new container, recording the listener's callbacks in splash. sent() reduces Unity
 * messages to "Method(place)" so whole sequences can be compared.
 */
package com.lansaren.opensdk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.FrameLayout;

import com.lansaren.music.tap.tap2.MainActivity;
import com.lansaren.opensdk.ad.base.listener.SplashListener;
import com.lansaren.opensdk.ad.base.model.LoadAdError;
import com.lansaren.opensdk.core.EyuRemoteConfigHelper;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The splash ad after preInit, and a rewarded-interstitial place heard by the app's listener. */
@RunWith(RobolectricTestRunner.class)
public class SplashInterRewardAdTest {
    private final EyuAdManager ads = EyuAdManager.getInstance();
    /**
     * Splash listener callbacks in order; empty at the start of every test.
     */
    private final List<String> splash = new ArrayList<>();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Drops the target object and keeps method and argument, for example "OnAdShowed(splash_ad)".
     */
    private static List<String> sent() {
        List<String> sent = new ArrayList<>();
        for (String[] m : UnityPlayer.messages()) sent.add(m[1] + "(" + m[2] + ")");
        return sent;
    }

    /** The shipped ad settings, with the splash key swapped as given. */
    private static AdConfig config(String splashKey) {
        AdConfig config = new AdConfig();
        config.setAdPlaceConfigStr(EyuRemoteConfigHelper.getString("android_ad_setting_max"));
        config.setAdKeyConfigStr(EyuRemoteConfigHelper.getString("android_ad_key_setting_max")
                .replace("tap2-splash-unit", splashKey));
        config.setAdGroupConfigStr(EyuRemoteConfigHelper.getString("android_ad_cache_setting_max"));
        return config;
    }

    private ActivityController<MainActivity> showSplash(String splashKey) throws Exception {
        ActivityController<MainActivity> app = NativeBannerAdTest.launch();
        MainActivity activity = app.get();
        // preInit gets the application context and the config before showSplash asks for the
        // splash place.
        ads.preInit(activity.getApplicationContext(), config(splashKey));
        ads.showSplash(activity, new FrameLayout(activity), "splash_ad", new SplashListener() {
            @Override
            public void onAdClosed() {
                splash.add("closed");
            }

            @Override
            public void onAdFailed(LoadAdError error) {
                splash.add("failed");
            }
        });
        idle();
        return app;
    }

    @Test
    public void splashLoadsAndShowsAtOnceTellsWhenClosedAndGoesWithItsActivity() throws Exception {
        // In one idle the splash loads, shows and closes: the listener hears only "closed" and
        // Unity gets showed then closed; the full lifecycle down to destroy must make the splash
        // adapter log its destroy.
        ActivityController<MainActivity> app = showSplash("tap2-splash-unit");
        assertEquals(List.of("closed"), splash);
        assertEquals(List.of("OnAdShowed(splash_ad)", "OnAdClosed(splash_ad)"), sent());
        app.pause().resume().pause().stop().destroy();
        assertTrue(ShadowLog.getLogsForTag("max_EyuSplashAdAdapter").stream()
                .anyMatch(log -> log.msg.startsWith("destroy")));
    }

    @Test
    public void splashThatFailsToLoadTellsTheListener() throws Exception {
        // With the key replaced as passed here, the listener hears only "failed" and nothing
        // reaches Unity.
        showSplash("");
        assertEquals(List.of("failed"), splash);
        assertEquals(List.of(), sent());
    }

    @Test
    public void interRewardPlaceIsLoadedShownRewardedAndClosed() throws Exception {
        MainActivity activity = NativeBannerAdTest.launch().get();
        // The load is seen through AdHelper's log line, since this place reports to the app's
        // listener.
        ads.loadAd("inter_reward_ad");
        idle();
        assertTrue(ShadowLog.getLogsForTag("AdHelper").stream()
                .anyMatch(log -> log.msg.equals("onAdLoaded adPlaceId=inter_reward_ad")));
        ads.show(activity, "inter_reward_ad");
        idle();
        // Expected order in this environment: shown, closed, and only then rewarded.
        assertEquals(List.of("OnAdShowed(inter_reward_ad)", "OnAdClosed(inter_reward_ad)",
                "OnAdRewarded(inter_reward_ad)"), sent());
    }
}
