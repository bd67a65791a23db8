/*
 * Exposes the ad SDK to the app as a lazily created singleton that forwards every call to the
 * AdController singleton. Setup runs through config, which hands AdConfig to SdkInitializer. In
 * the callback SdkInitializer runs, config then pushes the report flag and platform parameters
 * into the controller. preInit makes the matching pre-initialisation calls directly, in sequence.
 * After setup, ads are addressed only by place id strings for loading, showing, status checks and
 * native or banner adapters, and the lifecycle methods relay activity state. Deprecated overloads
 * keep older signatures working by routing to the same controller calls, ignoring any AdFormat
 * argument.
 */
package com.lansaren.opensdk.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;

import com.lansaren.opensdk.ad.base.AdConfigManager;
import com.lansaren.opensdk.ad.base.adapter.BannerAdAdapter;
import com.lansaren.opensdk.ad.base.adapter.NativeAdAdapter;
import com.lansaren.opensdk.ad.base.listener.SplashListener;
import com.lansaren.opensdk.ad.base.model.AdFormat;
import com.lansaren.opensdk.ad.core.AdController;
import com.lansaren.opensdk.ad.core.SdkInitializer;

public class EyuAdManager {

    private static EyuAdManager instance;

    private final AdController mAdController;

    /**
     * synchronized keeps two threads from creating separate instances on first access; the
     * constructor in turn fetches AdController's instance once and keeps it.
     */
    public static synchronized EyuAdManager getInstance() {
        if (instance == null) {
            instance = new EyuAdManager();
        }
        return instance;
    }

    private EyuAdManager() {
        mAdController = AdController.getInstance();
    }

    /**
     * 初始化广告sdk
     * @param activity:展示广告的activity
     * @param adConfig：广告sdk初始化所需要的配置
     * @param adsListener：广告回调
     */
    public void config(final Activity activity, final AdConfig adConfig, final EyuAdListener adsListener) {
        // The controller is only set up inside this Runnable, so its init happens when
        // SdkInitializer invokes the callback; the controller is given the application context
        // rather than the activity.
        SdkInitializer.getInstance().init(activity, adConfig, new Runnable() {
            @Override
            public void run() {
                // The flag is set before init, the same order preInit uses.
                mAdController.setReportAllEvent(adConfig.isReportAllEvent());
                mAdController.init(activity.getApplicationContext(), adConfig.getPlatformParameters(), adsListener);
            }
        });
    }

    /**
     * 对插屏广告，激励广告，激励插屏广告进行预加载
     * @param context： activity.getApplicationContext()
     */
    public void preInit(Context context, AdConfig adConfig) {
        // Runs in this order: report flag on the controller, SdkInitializer.preInit with the whole
        // config, then the controller's preInit with only the platform map.
        mAdController.setReportAllEvent(adConfig.isReportAllEvent());
        SdkInitializer.getInstance().preInit(context, adConfig);
        mAdController.preInit(context, adConfig.getPlatformParameters());
    }

    /**
     * 加载固定广告位的广告
     * @param adPlaceId: "interstitial","reward",......
     */
    public void loadAd(String adPlaceId) {
        // Place ids are plain strings; nothing here checks them before they reach the controller.
        mAdController.loadAd(adPlaceId);
    }

    @Deprecated
    public void loadAd(AdFormat adFormat, String adPlaceId) {
        mAdController.loadAd(adPlaceId);
    }

    /**
     * 显示插屏、激励等广告
     */
    public void show(Activity activity, String adPlaceId) {
        // No close callback here; the three-argument version takes a Runnable for that.
        mAdController.show(activity, adPlaceId);
    }

    /**
     * @param onClosed： 广告关闭后的回调
     */
    public void show(Activity activity, String adPlaceId, Runnable onClosed) {
        mAdController.show(activity, adPlaceId, onClosed);
    }

    @Deprecated
    public void show(AdFormat adFormat, Activity activity, String adPlaceId) {
        mAdController.show(activity, adPlaceId);
    }

    @Deprecated
    public void show(AdFormat adFormat, Activity activity, String adPlaceId, Runnable onClosed) {
        mAdController.show(activity, adPlaceId, onClosed);
    }

    /**
     * 将视频、原生、插屏、banner等广告加入到容器中，activity: 广告所在的activity, containe: 广告容器，用来加载广告，adPlace: 广告位
     */
    public void show(Activity activity, ViewGroup container, final String adPlaceId) {
        mAdController.show(activity, container, adPlaceId);
    }

    @Deprecated
    public void show(AdFormat adFormat, Activity activity, ViewGroup container, final String adPlaceId) {
        mAdController.show(activity, container, adPlaceId);
    }

    /**
     * 启动页的广告
     */
    public void showSplash(Activity activity, ViewGroup container, final String adPlaceId, SplashListener onClosed) {
        mAdController.showSplash(activity, container, adPlaceId, onClosed);
    }

    /**
     * 返回当前加载的adunit的广告组名称
     * @param adPlaceId： "interstitial","reward",..........
     */
    public String getLoadedGroup(String adPlaceId) {
        return mAdController.getLoadedGroup(adPlaceId);
    }

    /**
     * Forwards to the controller's getLoadedGroupValue, returning a double for the place instead
     * of the group name that getLoadedGroup returns.
     */
    public double getLoadedGroupValue(String adPlaceId) {
        return mAdController.getLoadedGroupValue(adPlaceId);
    }

    /**
     * 判断该广告位广告是否加载成功,例如： ”inter“
     */
    public boolean isAdLoaded(String placeId) {
        // isAdLoaded and isHighGroupLoaded take only the place id; their deprecated aliases below
        // forward here unchanged.
        return mAdController.isAdLoaded(placeId);
    }

    /**
     * 判断广告是否加载成功
     * @param placeId： 广告位，例如：“inter”
     */
    public boolean isHighGroupLoaded(String placeId) {
        return mAdController.isHighGroupLoaded(placeId);
    }

    /**
     * 隐藏原生广告
     * @param adPlaceId   例如：native
     * @param key：       例如： nomal
     */
    public void hideNativeAd(final Activity activity, final String adPlaceId, Object key) {
        mAdController.hideNativeAd(activity, adPlaceId, key);
    }

    /**
     * Uses the key "default", so it hides the same native ad that the three-argument form would
     * hide with that key.
     */
    public void hideNativeAd(final Activity activity, final String adPlaceId) {
        hideNativeAd(activity, adPlaceId, "default");
    }

    /**
     * The two-argument banner checks also supply the key "default", matching hideNativeAd's
     * default.
     */
    public boolean isBannerLoadFailed(Activity activity, final String adPlaceId) {
        return isBannerLoadFailed(activity, adPlaceId, "default");
    }

    public boolean isBannerLoadFailed(Activity activity, final String adPlaceId, Object key) {
        return mAdController.isBannerLoadFailed(activity, adPlaceId, key);
    }

    public boolean isBannerShowFailed(Activity activity, final String adPlaceId, Object key) {
        return mAdController.isBannerShowFailed(activity, adPlaceId, key);
    }

    public boolean isBannerShowFailed(Activity activity, final String adPlaceId) {
        return isBannerShowFailed(activity, adPlaceId, "default");
    }


    /**
     * Unlike getNativeAdapter, fetching the banner adapter needs no Activity.
     */
    public BannerAdAdapter getBannerAdapter(String placeId) {
        return mAdController.getBannerAdapter(placeId);
    }

    public NativeAdAdapter getNativeAdapter(Activity activity, String placeId) {
        return mAdController.getNativeAdapter(activity, placeId);
    }

    @Deprecated
    public boolean isHighGroupLoaded(AdFormat adFormat, String placeId) {
        return mAdController.isHighGroupLoaded(placeId);
    }

    @Deprecated
    public boolean isAdLoaded(AdFormat adFormat, String placeId) {
        return mAdController.isAdLoaded(placeId);
    }

    @Deprecated
    public void loadRewardedVideoAd(String adPlaceId) {
        mAdController.loadAd(adPlaceId);
    }

    @Deprecated
    public void loadInterstitialAd(String adPlaceId) {
        mAdController.loadAd(adPlaceId);
    }

    @Deprecated
    public void loadAllInterstitialAd(String adPlaceId) {
        // The only load method in this class that goes to loadAllAd instead of loadAd.
        mAdController.loadAllAd(adPlaceId);
    }

    @Deprecated
    public void loadInterRewardAd(String adPlaceId) {
        mAdController.loadAd(adPlaceId);
    }

    @Deprecated
    public void loadNativeAd(String adPlaceId) {
        mAdController.loadAd(adPlaceId);
    }

    @Deprecated
    public void loadBannerAd(String adPlaceId) {
        mAdController.loadAd(adPlaceId);
    }

    @Deprecated
    public void showInterstitialAd(Activity activity, String adPlaceId) {
        mAdController.show(activity, adPlaceId);
    }

    @Deprecated
    public void showRewardedVideoAd(Activity activity, String adPlaceId) {
        mAdController.show(activity, adPlaceId);
    }

    @Deprecated
    public void showInterRewardAd(Activity activity, String adPlaceId) {
        mAdController.show(activity, adPlaceId);
    }

    @Deprecated
    public void showNativeAd(final Activity activity, final ViewGroup nativeAdRoot, final String adPlaceId) {
        mAdController.show(activity, nativeAdRoot, adPlaceId);
    }

    @Deprecated
    public void showBannerAd(final Activity activity, final ViewGroup nativeAdRoot, final String adPlaceId) {
        mAdController.show(activity, nativeAdRoot, adPlaceId);
    }

    @Deprecated
    public boolean isNativeAdLoaded(String placeId) {
        return mAdController.isAdLoaded(placeId);
    }

    @Deprecated
    public boolean isInterstitialAdLoaded(String placeId) {
        return mAdController.isAdLoaded(placeId);
    }

    @Deprecated
    public boolean isInterRewardAdLoaded(String placeId) {
        return mAdController.isAdLoaded(placeId);
    }

    @Deprecated
    public boolean isRewardAdLoaded(String placeId) {
        return mAdController.isAdLoaded(placeId);
    }

    @Deprecated
    public boolean isBannerAdLoaded(String placeId) {
        return mAdController.isAdLoaded(placeId);
    }

    /**
     * activity的生命周期声明
     */
    public void onAppVisibleChange(boolean visible) {
        // Each lifecycle relay passes its argument straight to the controller method of the same
        // name.
        mAdController.onAppVisibleChange(visible);
    }

    public void onResume(Activity activity) {
        mAdController.onResume(activity);
    }

    public void onPause(Activity activity) {
        mAdController.onPause(activity);
    }

    public void onStop(Activity activity) {
        mAdController.onStop(activity);
    }

    public void onDestroy(Activity activity) {
        mAdController.onDestroy(activity);
    }

    @Deprecated
    public void resume(Context context) {
        // Anything other than an Activity, such as an application context, is ignored and nothing
        // is forwarded.
        if (context instanceof Activity) {
            onResume((Activity) context);
        }
    }

    @Deprecated
    public void pause(Context context) {
        if (context instanceof Activity) {
            onPause((Activity) context);
        }
    }

    @Deprecated
    public void destoryCurrent(Activity activity) {
        // Chains through destroyCurrent to onDestroy, so all three methods end at the controller's
        // onDestroy.
        destroyCurrent(activity);
    }

    @Deprecated
    public void destroyCurrent(Activity activity) {
        onDestroy(activity);
    }

    @Deprecated
    public int getLoadAdTimeout() {
        // Reads from AdConfigManager rather than from any AdConfig passed to config, so it
        // reflects whatever that manager holds.
        return AdConfigManager.getInstance().getLoadAdTimeout();
    }

    @Deprecated
    public boolean isRunningOnMainThread() {
        // Compares the calling thread with the main Looper's thread, so the result is true only on
        // the UI thread.
        return (Thread.currentThread() == Looper.getMainLooper().getThread());
    }
}
