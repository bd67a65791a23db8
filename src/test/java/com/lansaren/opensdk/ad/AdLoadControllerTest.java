/*
 * Drives the ad load controllers through the EyuAdManager singleton with a small hand-built
 * config, in which the tests expect every load of key "bad" to fail and every load of "ok" to
 * fill. Each test first calls config, which builds a fresh activity and configures the manager
 * with a proxy listener that records every callback into events. It then waits for the init thread
 * and idles the main looper so the auto-load runs. The tests then move Robolectric's virtual clock
 * with idleFor to watch retries, steps between tiers and the end of a loading wait, comparing
 * exact event sequences.
 */
package com.lansaren.opensdk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The load controller of each cache group shape, through EyuAdManager: key "bad" fails, "ok" fills. */
@RunWith(RobolectricTestRunner.class)
public class AdLoadControllerTest {
    /**
     * Each listener callback appends "method:unitName" in call order; JUnit builds a new instance
     * per test, so the list starts empty in every test.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * One shared manager across tests; each config call configures it again for its own activity.
     */
    private final EyuAdManager ads = EyuAdManager.getInstance();
    private Activity activity;

    /** Place "p" uses cache group "g" with the given child groups. */
    private void config(String type, String children) throws InterruptedException {
        // Group "g" always names children "hi" and "lo", but only those listed in children exist;
        // type picks the controller shape, rewardAd for the retrying default group and
        // interstitialAd for the flow shapes.
        config("[{'id':'g','child':['hi','lo'],'isAutoLoad':'true','type':'" + type + "'}]",
                "[{'id':'p','isEnabled':'true','cacheGroup':'g'}]", children);
    }

    private void config(String groups, String places, String children) throws InterruptedException {
        // A new activity per config, so dialogs and containers in each test belong to it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdConfig c = new AdConfig();
        c.setAdKeyConfigStr("[{'id':'ok','network':'max','key':'u1'},{'id':'bad','network':'max','key':''}]");
        c.setAdGroupChildStr(children);
        c.setAdGroupConfigStr(groups);
        c.setAdPlaceConfigStr(places);
        // The proxy handles every EyuAdListener method alike, reading the unit name from the EyuAd
        // passed as the first argument.
        ads.config(activity, c, (EyuAdListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{EyuAdListener.class}, (proxy, m, args) -> {
                    events.add(m.getName() + ":" + ((EyuAd) args[0]).getUnitName());
                    return null;
                }));
        // Unnamed Java threads get names starting "Thread-"; each is joined for at most 5 s, so a
        // stuck thread cannot hang the test, and the controllers are built before the looper runs.
        for (Thread th : Thread.getAllStackTraces().keySet()) { // the controllers' own init thread
            if (th.getName().startsWith("Thread-")) th.join(5000);
        }
        shadowOf(Looper.getMainLooper()).idle(); // the auto-load
    }

    /**
     * Runs the main-looper tasks that fall due within this many virtual seconds, so retry timers
     * fire without real waiting.
     */
    private void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void defaultGroupRetriesEvery2sThenEndsTheLoadingWait() throws Exception {
        // Trace: the auto-load fails at 0 s, the retry at 2 s fails too, and the third try at 4 s
        // fails and ends the wait, closing the dialog and running the callback.
        config("rewardAd", "[{'id':'hi','keys':['bad'],'high':true}]");
        boolean[] failed = {false};
        // Nothing is loaded, so show opens a loading dialog and keeps the callback to run if the
        // wait ends without an ad.
        ads.show(activity, "p", () -> failed[0] = true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        idleFor(2);
        assertEquals(Arrays.asList("onAdLoadFailed:bad", "onAdLoadFailed:bad"), events);
        assertTrue(dialog.isShowing());
        idleFor(2); // the third try of the only adapter ends the wait
        assertEquals(3, events.size());
        assertFalse(dialog.isShowing());
        assertTrue(failed[0]);
    }

    /** The activity that waited is gone when the wait ends: the next show waits in its own activity. */
    @Test
    public void aWaitLeftWithItsActivityLetsTheNextShowWait() throws Exception {
        // After 4 s the first wait has ended in the finished activity; the next show must open a
        // new dialog owned by the new activity, not be swallowed by the old wait.
        config("rewardAd", "[{'id':'hi','keys':['bad'],'high':true}]");
        ads.show(activity, "p");
        activity.finish();
        idleFor(4);
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        boolean[] failed = {false};
        ads.show(next, "p", () -> failed[0] = true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertSame(next, dialog.getOwnerActivity());
        // Five seconds is more than the 4 s the first wait took, so this wait also runs out and
        // calls back.
        idleFor(5);
        assertFalse(dialog.isShowing());
        assertTrue(failed[0]);
    }

    /** Place "q"'s banner fails; the banners loaded for "p", one after another, stay out of "q"'s container. */
    @Test
    public void aLoadedBannerFillsOnlyContainersOfItsOwnPlace() throws Exception {
        // Two banner groups without children: "g" auto-loads key ok, and "h" holds key bad and
        // does not auto-load.
        config("[{'id':'g','keys':['ok'],'isAutoLoad':'true','type':'bannerAd'},{'id':'h','keys':['bad'],'type':'bannerAd'}]",
                "[{'id':'p','isEnabled':'true','cacheGroup':'g'},{'id':'q','isEnabled':'true','cacheGroup':'h'}]", "[]");
        // "q" is shown first, so its container is already waiting when "p"'s banners load.
        ads.show(activity, new FrameLayout(activity), "q");
        ads.show(activity, new FrameLayout(activity), "p");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ads.isBannerLoadFailed(activity, "p"));
        assertTrue(ads.isBannerLoadFailed(activity, "q"));
    }

    @Test
    public void flowGroupStepsDownOnFailureAndBackUpAfterShow() throws Exception {
        // Both tiers are high; "hi" (value 2) fails at auto-load, so the controller steps down to
        // "lo" (value 1), which loads and is reported as the loaded group.
        config("interstitialAd", "[{'id':'hi','keys':['bad'],'value':2,'high':true},"
                + "{'id':'lo','keys':['ok'],'value':1,'high':true}]");
        assertEquals(Arrays.asList("onAdLoadFailed:bad", "onAdLoaded:ok"), events);
        assertTrue(ads.isHighGroupLoaded("p"));
        assertEquals("lo", ads.getLoadedGroup("p"));
        assertEquals(1.0, ads.getLoadedGroupValue("p"), 0);
        // In this environment the shown ad closes during the idle; after the close the controller
        // starts again from "hi".
        ads.show(activity, "p");
        shadowOf(Looper.getMainLooper()).idle(); // closed: back up to "hi", which fails again
        assertEquals(Arrays.asList("onAdClosed:ok", "onAdLoadFailed:bad", "onAdLoaded:ok"),
                events.subList(events.size() - 3, events.size()));
    }

    @Test
    public void flow2LoadsEveryTierAndRetriesTheFailedOneEvery3s() throws Exception {
        // Only "hi" is high; both tiers load at once, so "lo" fills while "hi" fails, and
        // isHighGroupLoaded stays false because the loaded group is not high.
        config("interstitialAd", "[{'id':'hi','keys':['bad'],'value':3,'high':true},"
                + "{'id':'lo','keys':['ok'],'value':1,'high':false}]");
        assertEquals(Arrays.asList("onAdLoadFailed:bad", "onAdLoaded:ok"), events);
        assertTrue(ads.isAdLoaded("p"));
        assertFalse(ads.isHighGroupLoaded("p"));
        assertEquals("lo", ads.getLoadedGroup("p"));
        assertEquals(1.0, ads.getLoadedGroupValue("p"), 0);
        // After 3 s only the failed "hi" is tried again; the loaded "lo" adds no event.
        idleFor(3);
        assertEquals(Arrays.asList("onAdLoadFailed:bad", "onAdLoaded:ok", "onAdLoadFailed:bad"), events);
    }
}
