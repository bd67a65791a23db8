/*
 * Tests BaseAdAdapter's load and show state through an anonymous InterstitialAdAdapter whose
 * network part only counts load requests and shows nothing. Network results therefore happen only
 * when the test calls the notify methods. A proxy listener records each callback name, plus the
 * error code when one is passed. The main looper is advanced by hand to check the load timeout.
 */
package com.lansaren.opensdk.ad.base.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.lansaren.opensdk.ad.base.listener.BaseAdListener;
import com.lansaren.opensdk.ad.base.model.AdKey;
import com.lansaren.opensdk.ad.base.model.LoadAdError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Load and show states of an adapter whose network answers only when the test says so. */
@RunWith(RobolectricTestRunner.class)
public class BaseAdAdapterTest {
    private final List<String> heard = new ArrayList<>();
    /**
     * Counts the loads that actually reach loadAdInternal, separating real network requests from
     * loads the adapter answers or refuses itself.
     */
    private int loads;

    /**
     * AdKey built from id "k", network "max", unit "unit" and null for the last argument.
     */
    private final InterstitialAdAdapter adapter = new InterstitialAdAdapter(RuntimeEnvironment.getApplication(),
            new AdKey("k", "max", "unit", null)) {
        @Override
        protected void loadAdInternal() {
            loads++;
        }

        @Override
        protected void showAdInternal(Activity activity) {
        }
    };

    {
        // An instance initializer runs after the field initializers, so adapter exists and every
        // test starts with this listener set.
        adapter.setListener((BaseAdListener<?>) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{BaseAdListener.class}, (proxy, m, args) -> {
                    // Adds ":code" only when the second argument is a LoadAdError, so a load
                    // failure with code -1 records "onAdFailedLoad:-1".
                    heard.add(m.getName() + (args.length > 1 && args[1] instanceof LoadAdError
                            ? ":" + ((LoadAdError) args[1]).getCode() : ""));
                    return null;
                }));
    }

    private void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void unansweredLoadTimesOutOnceAfter5s() {
        // Trace: two calls make one request; at 4 s the load is still pending, at 5 s it times
        // out, and 10 s later no second timeout has fired.
        adapter.loadAd();
        adapter.loadAd(); // already loading
        assertEquals(1, loads);
        idleFor(4);
        assertTrue(adapter.isAdLoading());
        idleFor(1);
        assertEquals(Arrays.asList("onAdFailedLoad:" + BaseAdAdapter.ERROR_TIMEOUT), heard);
        assertFalse(adapter.isAdLoading());
        idleFor(10);
        assertEquals(1, heard.size());
    }

    @Test
    public void failedLoadOrShowEndsTheAttemptAndAShowingAdRefusesLoads() {
        // Trace: a reported failure cancels the timeout, so 10 s pass without one; after a load, a
        // second load re-reports onAdLoaded without a request; a failed show frees the adapter for
        // request 3; once onAdShowed arrives, a load is refused with ERROR_AD_IS_SHOWING and makes
        // no request.
        adapter.loadAd();
        adapter.notifyOnAdFailedLoad(-1);
        idleFor(10); // the timeout was cancelled
        adapter.loadAd();
        adapter.notifyOnAdLoaded();
        adapter.loadAd(); // already loaded: reported again, not reloaded
        assertEquals(2, loads);
        assertTrue(adapter.showAd(null));
        assertFalse(adapter.showAd(null)); // shown once per load
        adapter.notifyOnAdShowFailed(-2, "display failed");
        adapter.loadAd(); // a failed show leaves nothing on screen
        assertEquals(3, loads);
        adapter.notifyOnAdLoaded();
        adapter.showAd(null);
        adapter.notifyOnAdShowed();
        adapter.loadAd();
        assertEquals(3, loads);
        assertEquals(Arrays.asList("onAdFailedLoad:-1", "onAdLoaded", "onAdLoaded", "onAdShowFailed:-2",
                "onAdLoaded", "onAdShowed", "onAdFailedLoad:" + BaseAdAdapter.ERROR_AD_IS_SHOWING), heard);
    }
}
