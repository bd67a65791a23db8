/*
 * Feeds AdConfigManager.parse four JSON strings, in the order keys, cache groups, places and child
 * groups. It then checks the child flags, the generated default child, auto-load and the format
 * derived for each place.
 */
package com.lansaren.opensdk.ad.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lansaren.opensdk.ad.base.model.AdCacheChild;
import com.lansaren.opensdk.ad.base.model.AdFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The shapes the shipped settings don't use; the load controller tests use the high/low flags. */
@RunWith(RobolectricTestRunner.class)
public class AdConfigManagerTest {

    @Test
    public void parseReadsCategoriesAutoLoadAndPlaceFormats() {
        AdConfigManager config = AdConfigManager.getInstance();
        // Group "g" has keys and no children, "h" has children; place "q" points at a group that
        // was never defined.
        config.parse("[{'id':'k','network':'max','key':'unit'}]",
                "[{'id':'g','keys':['k'],'type':'rewardAd'},{'id':'h','child':['c','d'],'isAutoLoad':'TRUE','type':'interstitialAd'}]",
                "[{'id':'p','isEnabled':'true','cacheGroup':'h'},{'id':'q','isEnabled':'true','cacheGroup':'none'}]",
                "[{'id':'c','keys':['k'],'high':true,'category':2},{'id':'d','keys':['k']}]");
        // "c" has category 2, which the test expects to mark it guaranteed.
        assertTrue(config.getAdCacheChild("c").isGuaranteed());
        AdCacheChild d = config.getAdCacheChild("d");
        // A child with neither the high flag nor a category has none of the three flags.
        assertFalse(d.isHigh() || d.isLow() || d.isGuaranteed());
        assertEquals(Arrays.asList("c", "d"), config.getAdCache("h").getAdCacheChildren());
        // A group given keys directly gets a generated child named "default_" plus the group id,
        // and that child counts as high.
        assertTrue(config.getAdCacheChild("default_g").isHigh());
        // A missing isAutoLoad means false, and "TRUE" in capitals still counts as true.
        assertFalse(config.isAutoLoad("g"));
        assertTrue(config.isAutoLoad("h"));
        // A place takes the type of its cache group; "q"'s group is unknown, so its format is
        // null.
        assertEquals(AdFormat.INTERSTITIAL, config.getAdFormat("p"));
        assertNull(config.getAdFormat("q"));
    }
}
