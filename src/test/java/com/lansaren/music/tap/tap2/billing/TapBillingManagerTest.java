/*
 * Runs TapBillingManager's static calls from Unity against BillingClient. BillingClient's static
 * methods here complete, pend or cancel the launched purchase. Each test starts with no purchases
 * and a freshly set-up MainActivity, which connects billing. Results are read from the JSON that
 * GameController receives, keyed by product id. The helpers never clear the message list, so
 * lastInfo always reads the most recent report.
 */
package com.lansaren.music.tap.tap2.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.lansaren.music.tap.tap2.MainActivity;
import com.lansaren.opensdk.ad.base.LoadingDialog;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Subscriptions: Unity calls TapBillingManager; the store stand-in answers, unpaid. */
@RunWith(RobolectricTestRunner.class)
public class TapBillingManagerTest {
    private static final String WEEK = "com.lansaren.music.tap.tap2.vip_7days";
    private static final String MONTH = "com.lansaren.music.tap.tap2.vip_monthly";
    private static final String YEAR = "com.lansaren.music.tap.tap2.vip_yearly2";

    private ActivityController<MainActivity> app;

    @Before
    public void launch() {
        BillingClient.resetPurchases();
        // inPurchase is static and survives between tests, so it is cleared before the launch.
        BillingBase.inPurchase = false;
        UnityPlayer.clearMessages();
        app = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
    }

    /** Lets onResume's pending reconnect run, or its retry flag would outlive the test. */
    @After
    public void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Texts of the messages GameController received through method. */
    private static List<String> sent(String method) {
        List<String> texts = new ArrayList<>();
        for (String[] m : UnityPlayer.messages()) {
            if (m[0].equals("GameController") && m[1].equals(method)) texts.add(m[2]);
        }
        return texts;
    }

    private static JSONObject lastInfo(String sku) throws Exception {
        List<String> infos = sent("OnPurchasesInfoUpdate");
        // Fails with an index error if no purchase info has been sent yet, and with a
        // JSONException if the report has no entry for sku.
        return new JSONObject(infos.get(infos.size() - 1)).getJSONObject(sku);
    }

    private static void buy(String sku) {
        TapBillingManager.purchase(sku);
        idle();
    }

    @Test
    public void launchConnectsAndReportsOnlyOwnedPurchases() throws Exception {
        assertTrue(BillingBase.billCenter.IsReady());
        // With nothing owned, the launch sends no purchase info at all.
        assertTrue(sent("OnPurchasesInfoUpdate").isEmpty());

        buy(MONTH);
        BillingClient.completeLaunchedPurchase();
        idle();
        UnityPlayer.clearMessages();
        // A second activity launch reads the owned month subscription back and reports it
        // acknowledged.
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertEquals(1, lastInfo(MONTH).getInt("isAcknowledged"));
    }

    @Test
    public void querySkuDetailsReportsTheCatalogue() throws Exception {
        TapBillingManager.querySkuDetails();
        idle();
        List<String> details = sent("OnSkuDetailsUpdate");
        assertEquals(1, details.size());
        JSONObject all = new JSONObject(details.get(0));
        assertEquals(3, all.length());
        JSONObject month = all.getJSONObject(MONTH);
        assertEquals("$4.99", month.getString("price"));
        assertEquals("$6.99", month.getString("originalPrice"));
        assertEquals("P1M", month.getString("subscriptionPeriod"));
        assertEquals("P3D", month.getString("freeTrialPeriod"));
        assertEquals("P7D", all.getJSONObject(YEAR).getString("freeTrialPeriod"));
        // getSkuDetails returns the same text that was sent to Unity.
        assertEquals(details.get(0), TapBillingManager.getSkuDetails());
    }

    @Test
    public void completedPurchaseIsAcknowledgedBehindTheLoadingDialog() throws Exception {
        buy(MONTH);
        assertEquals(MONTH, BillingClient.launchedSku());
        buy(YEAR);
        // A second purchase is not launched while the month one is still open.
        assertEquals(MONTH, BillingClient.launchedSku());
        assertTrue(sent("OnPurchasesInfoUpdate").isEmpty());

        BillingClient.completeLaunchedPurchase();
        // runOneTask runs only the first queued task. That exposes the state between purchase and
        // acknowledgement: purchased, not yet acknowledged, and the loading dialog shown.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(1, lastInfo(MONTH).getInt("isPurchased"));
        assertEquals(0, lastInfo(MONTH).getInt("isAcknowledged"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LoadingDialog && dialog.isShowing());

        // The rest of the queue acknowledges the purchase, reports again and dismisses the dialog.
        idle();
        assertEquals(1, lastInfo(MONTH).getInt("isAcknowledged"));
        assertFalse(dialog.isShowing());
        List<String> infos = sent("OnPurchasesInfoUpdate");
        assertEquals(infos.get(infos.size() - 1), TapBillingManager.getPurchaseInfo());
    }

    @Test
    public void pendingPurchaseReportsPending() throws Exception {
        buy(WEEK);
        BillingClient.pendLaunchedPurchase();
        idle();
        assertEquals(1, lastInfo(WEEK).getInt("isPending"));
        assertEquals(0, lastInfo(WEEK).getInt("isPurchased"));
    }

    @Test
    public void cancelledPurchaseLetsTheNextOneStart() {
        buy(WEEK);
        BillingClient.cancelLaunchedPurchase();
        idle();
        // Cancelling leaves no launched purchase, so the year purchase below can start.
        assertNull(BillingClient.launchedSku());
        buy(YEAR);
        assertEquals(YEAR, BillingClient.launchedSku());
    }

    /** A query the store cannot answer releases the query guard; onResume reconnects. */
    @Test
    public void failedDetailQueryLetsPurchasesResumeOnReconnect() {
        // onDestroy drops the billing connection, so the next buy cannot launch.
        TapBillingManager.getInstance().onDestroy();
        buy(MONTH);
        assertNull(BillingClient.launchedSku());
        app.pause().resume();
        // One second lets the reconnect that onResume schedules run before buying again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        buy(MONTH);
        assertEquals(MONTH, BillingClient.launchedSku());
    }

    /** A subscription is acknowledged, not consumed: the store still owns it and says so. */
    @Test
    public void queryPurchasesReportsTheCompletedSubscription() throws Exception {
        buy(YEAR);
        BillingClient.completeLaunchedPurchase();
        idle();
        UnityPlayer.clearMessages();
        TapBillingManager.queryPurchases();
        idle();
        assertEquals(1, lastInfo(YEAR).getInt("isPurchased"));
        assertEquals(1, lastInfo(YEAR).getInt("isAcknowledged"));
    }
}
