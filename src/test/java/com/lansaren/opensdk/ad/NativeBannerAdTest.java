/*
 * Runs the real MainActivity with the AdHelper calls the Unity side makes, and checks native ads
 * in the layout's native_ad_view and banners in a FrameLayout. UnityPlayer keeps each message sent
 * to the game, so sent() can check which callbacks reached "GameController". launch resets
 * AdController's init flag by reflection, builds the activity whose setup starts the SDK config,
 * and waits for that flag. It then clears the messages, so each test sees only its own. Other test
 * classes reuse launch.
 */
package com.lansaren.opensdk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.lansaren.music.tap.tap2.AdHelper;
import com.lansaren.music.tap.tap2.MainActivity;
import com.lansaren.opensdk.ad.base.adapter.BannerAdAdapter;
import com.lansaren.opensdk.ad.base.adapter.NativeAdAdapter;
import com.lansaren.opensdk.ad.core.AdController;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

/** Native ads in native_ad_view, as Unity calls them, and banners in a container. */
@RunWith(RobolectricTestRunner.class)
public class NativeBannerAdTest {
    /**
     * Shared singleton across tests; launch gives each test a fresh MainActivity.
     */
    private final EyuAdManager ads = EyuAdManager.getInstance();

    /**
     * Runs main-looper tasks due within the next 100 ms of virtual time; the loads and shows these
     * tests wait on complete within it.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Launches the app and waits for the SDK's background init that its config starts. */
    static ActivityController<MainActivity> launch() throws Exception {
        // AdController is a singleton, so a previous test leaves mAdInit true; resetting it to
        // false makes the poll below wait for this launch's own init.
        Field init = AdController.class.getDeclaredField("mAdInit");
        init.setAccessible(true);
        init.setBoolean(AdController.getInstance(), false);
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        // At most 500 polls of 10 ms, about 5 s of real time; the loop just stops if the flag
        // never turns true.
        for (int i = 0; i < 500 && !init.getBoolean(AdController.getInstance()); i++) Thread.sleep(10);
        idle();
        // Drops the messages the launch itself produced, so sent() sees only what the test caused.
        UnityPlayer.clearMessages();
        return app;
    }

    /**
     * Each message is a three-string array of target object, method and argument, matched exactly.
     */
    private static boolean sent(String method, String place) {
        return UnityPlayer.messages().stream().anyMatch(m -> Arrays.equals(m,
                new String[]{"GameController", method, place}));
    }

    private static ViewGroup nativeView(Activity activity) {
        return activity.findViewById(com.unity3d.player.R.id.native_ad_view);
    }

    /**
     * Adding the box to the native view's parent places it in the activity's view tree, so it
     * counts as on screen; the off-screen test leaves its box unattached.
     */
    private static FrameLayout bannerBox(Activity activity) {
        FrameLayout box = new FrameLayout(activity);
        ((ViewGroup) nativeView(activity).getParent()).addView(box);
        return box;
    }

    @Test
    public void nativeAdShowsInNativeViewAndHideLoadsTheNext() throws Exception {
        MainActivity activity = launch().get();
        AdHelper.loadNativeAd("native_ad");
        idle();
        AdHelper.showNativeAd("native_ad");
        idle();
        ViewGroup view = nativeView(activity);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertTrue(view.getChildAt(0) instanceof MaxNativeAdView);
        assertTrue(sent("OnAdShowed", "native_ad"));

        AdHelper.hideNativeAd("native_ad");
        idle();
        assertEquals(View.GONE, view.getVisibility());
        assertTrue(ads.isAdLoaded("native_ad"));
    }

    @Test
    public void nativeShowBeforeLoadFillsTheViewOnceLoaded() throws Exception {
        MainActivity activity = launch().get();
        AdHelper.showNativeAd("native_ad");
        idle();
        assertEquals(View.VISIBLE, nativeView(activity).getVisibility());
        assertTrue(nativeView(activity).getChildAt(0) instanceof MaxNativeAdView);
        assertTrue(sent("OnAdShowed", "native_ad"));
    }

    @Test
    public void getNativeAdapterGivesAShownAdapter() throws Exception {
        MainActivity activity = launch().get();
        AdHelper.loadNativeAd("native_ad");
        idle();
        NativeAdAdapter adapter = ads.getNativeAdapter(activity, "native_ad");
        assertTrue(adapter.isShowing());
        assertTrue(sent("OnAdShowed", "native_ad"));
    }

    @Test
    public void bannerShowsInContainerFollowsTheActivityAndIsDestroyedWithIt() throws Exception {
        ActivityController<MainActivity> app = launch();
        MainActivity activity = app.get();
        FrameLayout box = bannerBox(activity);
        ads.show(activity, box, "banner_ad");
        idle();
        MaxAdView banner = (MaxAdView) box.getChildAt(0);
        assertEquals(View.VISIBLE, box.getVisibility());
        assertTrue(sent("OnAdShowed", "banner_ad"));
        assertFalse(ads.isBannerLoadFailed(activity, "banner_ad"));

        // Pausing the activity stops the banner's auto-refresh, and resuming restarts it.
        app.pause();
        assertFalse(banner.isAutoRefreshing());
        app.resume();
        assertTrue(banner.isAutoRefreshing());

        // A load while the banner is on screen yields a separate loaded adapter for the place.
        ads.loadAd("banner_ad");
        idle();
        BannerAdAdapter loaded = ads.getBannerAdapter("banner_ad");
        assertTrue(loaded.isAdLoaded());

        // MaxAd.clickOnScreen() gives the number of banners on screen; destroying the activity
        // must lower it by exactly one.
        int onScreen = MaxAd.clickOnScreen();
        app.pause().stop().destroy();
        assertEquals("a destroyed banner is off screen", onScreen - 1, MaxAd.clickOnScreen());
    }

    @Test
    public void containersAreKeptPerActivityPlaceAndKey() throws Exception {
        // Containers are looked up by activity, place and key; each call below misses one of the
        // three, so none touches the shown native view or banner.
        MainActivity activity = launch().get();
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        AdHelper.showNativeAd("native_ad");
        FrameLayout box = bannerBox(activity);
        ads.show(activity, box, "banner_ad");
        idle();

        // Only the activity, place and key a container was shown under reach it.
        ads.hideNativeAd(activity, "native_ad", "other");
        ads.hideNativeAd(activity, "banner_ad");
        ads.hideNativeAd(other, "native_ad");
        assertEquals(View.VISIBLE, nativeView(activity).getVisibility());
        // isBannerLoadFailed is true for a combination with no container.
        assertTrue(ads.isBannerLoadFailed(activity, "banner_ad", "other"));
        assertTrue(ads.isBannerLoadFailed(activity, "native_ad"));
        assertTrue(ads.isBannerLoadFailed(other, "banner_ad"));
        ads.hideNativeAd(activity, "native_ad");
        assertEquals(View.GONE, nativeView(activity).getVisibility());

        // A second show under the same three reuses the container: the banner stays in the first box.
        ads.show(activity, bannerBox(activity), "banner_ad");
        idle();
        assertTrue(box.getChildAt(0) instanceof MaxAdView);
        // Destroying another activity leaves this activity's banner in place, and the native place
        // has no banner adapter.
        ads.onDestroy(other);
        assertFalse(ads.isBannerLoadFailed(activity, "banner_ad"));
        assertNull(ads.getBannerAdapter("native_ad"));
    }

    @Test
    public void bannerOffScreenIsLoadedButNotShownUntilOnScreen() throws Exception {
        // The box is never attached, so the banner loads but its show fails; once the box joins
        // the view tree, the next idle shows it.
        MainActivity activity = launch().get();
        FrameLayout box = new FrameLayout(activity);
        ads.show(activity, box, "banner_ad");
        idle();
        assertFalse(ads.isBannerLoadFailed(activity, "banner_ad"));
        assertTrue(ads.isBannerShowFailed(activity, "banner_ad"));
        ((ViewGroup) nativeView(activity).getParent()).addView(box);
        idle();
        assertFalse(ads.isBannerShowFailed(activity, "banner_ad"));
    }
}
