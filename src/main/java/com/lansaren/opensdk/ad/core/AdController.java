/*
 * Routes ad requests to one controller per ad format. A placement id is mapped to its AdFormat
 * through AdConfigManager, and the call goes to the matching BaseAdController in mAdControllerMap.
 * preInit registers only the splash controller. init builds the remaining controllers on a
 * background thread, marks the SDK ready and then starts auto-loading on the main thread. Load and
 * show calls run on the main thread through runOnUIThread, while the getters and lifecycle calls
 * run on the caller's thread. Every controller gets this object as its listener, and each callback
 * is passed on to the app's EyuAdListener when one is set.
 */
package com.lansaren.opensdk.ad.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.lansaren.opensdk.ad.AdPlatform;
import com.lansaren.opensdk.ad.EyuAd;
import com.lansaren.opensdk.ad.EyuAdListener;
import com.lansaren.opensdk.ad.base.AdConfigManager;
import com.lansaren.opensdk.ad.base.adapter.BannerAdAdapter;
import com.lansaren.opensdk.ad.base.adapter.NativeAdAdapter;
import com.lansaren.opensdk.ad.base.listener.SplashListener;
import com.lansaren.opensdk.ad.base.model.AdFormat;
import com.lansaren.opensdk.ad.base.model.LoadAdError;
import com.lansaren.opensdk.ad.base.model.PlatformParameters;
import com.lansaren.opensdk.common.event.EventHelper;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdController implements EyuAdListener {

    /**
     * One controller per format. init writes it from a background thread while main-thread calls
     * read it, and the splash entry may already be here from preInit.
     */
    private final Map<AdFormat, BaseAdController> mAdControllerMap = new ConcurrentHashMap<>();
    /**
     * Null until preInit or init stores the caller's map; getPlatformParameters reads it each time
     * an adapter is created.
     */
    private Map<AdPlatform, PlatformParameters> mPlatformParameters;
    /**
     * Volatile because init sets it on its worker thread and the main thread reads it. It is also
     * true after preInit alone, so calls for formats other than splash are then dropped by the
     * containsKey checks until init adds their controllers.
     */
    private volatile boolean mAdInit = false;
    /**
     * Set only by init; while it is null, callbacks from the controllers are dropped.
     */
    private EyuAdListener mAdsListener;
    /**
     * 是否上报全部广告事件
     */
    private boolean reportAllEvent = false;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private static final AdController instance = new AdController();

    private AdController() {
    }

    public void init(final Context context, Map<AdPlatform, PlatformParameters> platformParameters,
                     EyuAdListener eyuAdListener) {
        mPlatformParameters = platformParameters;
        mAdsListener = eyuAdListener;
        // Controllers are built and initialised off the main thread; the two fields above are
        // assigned before the thread starts, so they are in place when it runs.
        new Thread(() -> {
            init(context);
            // Marked ready only after every controller is in the map and initialised. This runs on
            // the worker thread, so runOnUIThread posts autoLoad to the main handler rather than
            // running it inline.
            mAdInit = true;
            runOnUIThread(() -> autoLoad());
        }).start();
    }

    /**
     * Lighter start-up for the splash screen: only the splash controller is registered and the SDK
     * is marked ready. No app listener is stored, so splash callbacks are not forwarded until init
     * runs.
     */
    public void preInit(final Context context, Map<AdPlatform, PlatformParameters> platformParameters) {
        mPlatformParameters = platformParameters;
        mAdControllerMap.put(AdFormat.SPLASH, new SplashAdController(context));
        mAdControllerMap.get(AdFormat.SPLASH).init(this);
        mAdInit = true;
    }

    /**
     * Runs on init's worker thread. The loop below calls init(this) on every entry, so a splash
     * controller kept from preInit is initialised a second time.
     */
    private void init(Context context) {
        // The SPLASH controller added by preInit stays, so a splash shown before init still hears
        // its activity's lifecycle, and showSplash keeps working after full init.
        mAdControllerMap.keySet().retainAll(Collections.singleton(AdFormat.SPLASH));
        mAdControllerMap.put(AdFormat.INTERSTITIAL, new InterstitialAdController(context));
        mAdControllerMap.put(AdFormat.REWARDED, new RewardAdController(context));
        mAdControllerMap.put(AdFormat.NATIVE, new NativeAdController(context));
        mAdControllerMap.put(AdFormat.BANNER, new BannerAdController(context));
        mAdControllerMap.put(AdFormat.REWARDED_INTERSTITIAL, new InterRewardAdController(context));
        for (Map.Entry<AdFormat, BaseAdController> entry : mAdControllerMap.entrySet()) {
            entry.getValue().init(this);
        }
    }

    /**
     * Lets each registered controller start its own preloading; called on the main thread once
     * init has finished.
     */
    private void autoLoad() {
        for (Map.Entry<AdFormat, BaseAdController> entry : mAdControllerMap.entrySet()) {
            entry.getValue().autoLoad();
        }
    }


    // ========================= AD LOAD =========================
    public void loadAd(final String adPlaceId) {
        // The format lookup and the ready check happen when the runnable runs, not when loadAd is
        // called. A request made before init completes, or for a placement with no known format,
        // is dropped rather than queued.
        runOnUIThread(() -> {
            AdFormat adFormat = AdConfigManager.getInstance().getAdFormat(adPlaceId);
            if (adFormat == null) {
                return;
            }
            if (mAdInit && mAdControllerMap.containsKey(adFormat)) {
                mAdControllerMap.get(adFormat).loadAd(adPlaceId);
            }
        });
    }

    /**
     * Same routing and guards as loadAd, but calls loadAllAd on the format's controller.
     */
    public void loadAllAd(final String adPlaceId) {
        runOnUIThread(() -> {
            AdFormat adFormat = AdConfigManager.getInstance().getAdFormat(adPlaceId);
            if (adFormat == null) {
                return;
            }

            if (mAdInit && mAdControllerMap.containsKey(adFormat)) {
                mAdControllerMap.get(adFormat).loadAllAd(adPlaceId);
            }
        });
    }

    // ========================= AD SHOW =========================
    public void show(final Activity act, final String adPlaceId) {
        show(act, adPlaceId, null);
    }

    /**
     * For full-screen formats only. The runnable, which is null when it comes from the
     * two-argument overload, is handed to the controller unchanged. When this is called off the
     * main thread, the IllegalArgumentException is thrown later on the main thread, not to the
     * caller.
     */
    public void show(final Activity act, final String adPlaceId, final Runnable runnable) {
        runOnUIThread(() -> {
            AdFormat adFormat = AdConfigManager.getInstance().getAdFormat(adPlaceId);
            if (adFormat == null) {
                return;
            }

            if (adFormat == AdFormat.BANNER || adFormat == AdFormat.NATIVE) {
                throw new IllegalArgumentException("adPlaceId=" + adPlaceId + " does support BANNER and NATIVE");
            }
            if (mAdInit && mAdControllerMap.containsKey(adFormat)) {
                mAdControllerMap.get(adFormat).show(act, adPlaceId, runnable);
            }
        });

    }

    /**
     * For BANNER and NATIVE only, placing the ad in viewGroup. key is passed to the controller
     * with the placement id, as it is to isBannerLoadFailed and hideNativeAd; the three-argument
     * overload uses "default".
     */
    public void show(final Activity act, final ViewGroup viewGroup, final String adPlaceId, final Object key) {
        runOnUIThread(() -> {
            AdFormat adFormat = AdConfigManager.getInstance().getAdFormat(adPlaceId);
            if (adFormat == null) {
                return;
            }
            if (adFormat != AdFormat.BANNER && adFormat != AdFormat.NATIVE) {
                throw new IllegalArgumentException("adPlaceId=" + adPlaceId + " support BANNER and NATIVE only");
            }
            if (mAdInit && mAdControllerMap.containsKey(adFormat)) {
                mAdControllerMap.get(adFormat).show(act, viewGroup, adPlaceId, key);
            }
        });
    }

    public void show(final Activity act, final ViewGroup viewGroup, final String adPlaceId) {
        show(act, viewGroup, adPlaceId, "default");
    }

    /**
     * Runs on the caller's thread and skips the mAdInit check. It needs only the splash controller
     * that preInit or init registers, and does nothing if neither has run.
     */
    public void showSplash(Activity activity, ViewGroup viewGroup, String adPlaceId, SplashListener listener) {
        SplashAdController splashAd = (SplashAdController) mAdControllerMap.get(AdFormat.SPLASH);
        if (splashAd != null) {
            splashAd.show(activity, viewGroup, adPlaceId, listener);
        }
    }

    /**
     * Precondition: init has added the banner controller; there is no null or ready check before
     * the cast and the call.
     */
    public BannerAdAdapter getBannerAdapter(String adPlaceId) {
        BannerAdController controller = (BannerAdController) mAdControllerMap.get(AdFormat.BANNER);
        return controller.getBannerAdapter(adPlaceId);
    }

    /**
     * Same precondition as getBannerAdapter, for the native controller.
     */
    public NativeAdAdapter getNativeAdapter(Activity act, String adPlaceId) {
        NativeAdController controller = (NativeAdController) mAdControllerMap.get(AdFormat.NATIVE);
        return controller.getNativeAdAdapter(act, adPlaceId);
    }

    /**
     * 获取组
     */
    public String getLoadedGroup(String adPlaceId) {
        // Returns null for an unknown placement. The placement's format must already have a
        // controller, since the map entry is used without a check.
        AdFormat adFormat = AdConfigManager.getInstance().getAdFormat(adPlaceId);
        if (adFormat == null) {
            return null;
        }
        BaseAdCacheGroup adCacheGroup = mAdControllerMap.get(adFormat).getAdCacheGroup(adPlaceId);
        LoadController loadController = adCacheGroup.getLoadController();
        // Only the flow load controllers report a group; the default one gives null.
        if (loadController instanceof FlowLoadController || loadController instanceof Flow2LoadController)
            return loadController.getLoadedGroup();
        return null;
    }

    /**
     * 获取已加载组的值
     */
    public double getLoadedGroupValue(String adPlaceId) {
        // Returns 0 for an unknown placement. Otherwise it asks whichever load controller the
        // cache group uses, without the type filter that getLoadedGroup applies.
        AdFormat adFormat = AdConfigManager.getInstance().getAdFormat(adPlaceId);
        if (adFormat == null) {
            return 0;
        }
        BaseAdCacheGroup adCacheGroup = mAdControllerMap.get(adFormat).getAdCacheGroup(adPlaceId);
        LoadController loadController = adCacheGroup.getLoadController();
        return loadController.getLoadedGroupValue();
    }

    /**
     * 切换到组
     */
    public void switchGroup(String adPlaceId, String group) {
        AdFormat adFormat = AdConfigManager.getInstance().getAdFormat(adPlaceId);
        if (adFormat == null) {
            return;
        }
        BaseAdCacheGroup adCacheGroup = mAdControllerMap.get(adFormat).getAdCacheGroup(adPlaceId);
        LoadController loadController = adCacheGroup.getLoadController();
        // Only a FlowLoadController can switch groups; any other load controller,
        // Flow2LoadController included, leaves the request unhandled.
        if (loadController instanceof FlowLoadController)
            ((FlowLoadController) loadController).changeGroup(group);
    }

    /**
     * Answers synchronously on the caller's thread; false for an unknown placement, before the SDK
     * is ready, or when the format has no controller.
     */
    public boolean isAdLoaded(String adPlaceId) {
        AdFormat adFormat = AdConfigManager.getInstance().getAdFormat(adPlaceId);
        if (adFormat == null) {
            return false;
        }
        if (mAdInit && mAdControllerMap.containsKey(adFormat)) {
            return mAdControllerMap.get(adFormat).isAdLoaded(adPlaceId);
        }
        return false;
    }

    public boolean isHighGroupLoaded(String adPlaceId) {
        AdFormat adFormat = AdConfigManager.getInstance().getAdFormat(adPlaceId);
        if (adFormat == null) {
            return false;
        }
        if (mAdInit && mAdControllerMap.containsKey(adFormat)) {
            return mAdControllerMap.get(adFormat).isHighGroupLoaded(adPlaceId);
        }
        return false;
    }

    /**
     * Returns true while the banner controller is unavailable, so callers treat a not-ready SDK as
     * a failed banner; isBannerShowFailed does the same.
     */
    public boolean isBannerLoadFailed(Activity act, String adPlaceId, Object key) {
        if (mAdInit && mAdControllerMap.containsKey(AdFormat.BANNER)) {
            return ((BannerAdController) mAdControllerMap.get(AdFormat.BANNER)).isBannerLoadFailed(act, adPlaceId, key);
        }

        return true;
    }

    public boolean isBannerShowFailed(Activity act, String adPlaceId, Object key) {
        if (mAdInit && mAdControllerMap.containsKey(AdFormat.BANNER)) {
            return ((BannerAdController) mAdControllerMap.get(AdFormat.BANNER)).isBannerShowFailed(act, adPlaceId, key);
        }

        return true;
    }

    public void hideNativeAd(Activity act, String adPlaceId, Object key) {
        if (mAdInit && mAdControllerMap.containsKey(AdFormat.NATIVE)) {
            ((NativeAdController) mAdControllerMap.get(AdFormat.NATIVE)).hideNativeAd(act, adPlaceId, key);

        }
    }

    // ========================= LIFECYCLE =========================
    public void onAppVisibleChange(boolean visible) {
        // This and the lifecycle methods below fan out to every registered controller; after
        // preInit alone, that is only the splash controller.
        if (!mAdInit) {
            return;
        }
        for (Map.Entry<AdFormat, BaseAdController> entry : mAdControllerMap.entrySet()) {
            entry.getValue().onAppVisibleChange(visible);
        }
    }

    public void onResume(Activity act) {
        if (!mAdInit) {
            return;
        }
        for (Map.Entry<AdFormat, BaseAdController> entry : mAdControllerMap.entrySet()) {
            entry.getValue().onResume(act);
        }
    }

    public void onPause(Activity act) {
        if (!mAdInit) {
            return;
        }
        for (Map.Entry<AdFormat, BaseAdController> entry : mAdControllerMap.entrySet()) {
            entry.getValue().onPause(act);
        }
    }

    public void onStop(Activity act) {
        if (!mAdInit) {
            return;
        }
        for (Map.Entry<AdFormat, BaseAdController> entry : mAdControllerMap.entrySet()) {
            entry.getValue().onStop(act);
        }
    }

    public void onDestroy(Activity act) {
        if (!mAdInit) {
            return;
        }
        for (Map.Entry<AdFormat, BaseAdController> entry : mAdControllerMap.entrySet()) {
            entry.getValue().onDestroy(act);
        }
    }

    @Override
    public void onAdReward(EyuAd ad) {
        // Callbacks arrive here because each controller was given this object through init(this).
        // This and the methods below forward them unchanged to the app listener when it is set.
        if (mAdsListener != null) {
            mAdsListener.onAdReward(ad);
        }
    }

    @Override
    public void onAdLoaded(EyuAd ad) {
        if (mAdsListener != null) {
            mAdsListener.onAdLoaded(ad);
        }
    }

    @Override
    public void onAdShowed(EyuAd ad) {
        if (mAdsListener != null) {
            mAdsListener.onAdShowed(ad);
        }
    }

    @Override
    public void onAdClosed(EyuAd ad) {
        if (mAdsListener != null) {
            mAdsListener.onAdClosed(ad);
        }
    }

    @Override
    public void onAdClicked(EyuAd ad) {
        if (mAdsListener != null) {
            mAdsListener.onAdClicked(ad);
        }
    }

    @Override
    public void onDefaultNativeAdClicked(EyuAd ad) {
        if (mAdsListener != null) {
            // The default-ad click is logged only when a listener is set, so with no listener the
            // event is neither logged nor forwarded.
            EventHelper.getInstance().logEvent(AdapterConstant.EVENT_DEFAULT_AD_CLICKED);
            mAdsListener.onDefaultNativeAdClicked(ad);
        }
    }

    @Override
    public void onAdLoadFailed(EyuAd ad, LoadAdError loadAdError) {
        if (mAdsListener != null) {
            mAdsListener.onAdLoadFailed(ad, loadAdError);
        }
    }

    @Override
    public void onImpression(EyuAd ad) {
        if (mAdsListener != null) {
            mAdsListener.onImpression(ad);
        }
    }

    @Override
    public void onAdRevenuePained(EyuAd ad) {
        if (mAdsListener != null) {
            mAdsListener.onAdRevenuePained(ad);
        }
    }

    @Override
    public void onAdShowFailed(EyuAd ad) {
        if (mAdsListener != null) {
            mAdsListener.onAdShowFailed(ad);
        }
    }

    public PlatformParameters getPlatformParameters(String network) {
        // Converts the network string to its AdPlatform key. The result is null when the map has
        // no entry, and the map itself must have been set by preInit or init.
        return mPlatformParameters.get(AdPlatform.netWorkOf(network));
    }

    private void runOnUIThread(Runnable runnable) {
        // Runs inline on the main thread, so the work happens before the call returns; from other
        // threads it is posted and runs later, in post order.
        if (isRunningOnMainThread()) {
            runnable.run();
        } else {
            mHandler.post(runnable);
        }
    }

    private boolean isRunningOnMainThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    public static AdController getInstance() {
        return instance;
    }

    public boolean getReportEvent() {
        // When true, AdEventReporter.isReportEvent lets every event through, not only the
        // rewarded, show and load-success ones.
        return reportAllEvent;
    }

    public void setReportAllEvent(boolean reportAllEvent) {
        this.reportAllEvent = reportAllEvent;
    }
}
