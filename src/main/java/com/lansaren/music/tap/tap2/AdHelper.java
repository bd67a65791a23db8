/*
 * Bridges an ad SDK to a Unity scene. init hides the native ad container, builds an AdConfig from
 * three remote-config strings and registers one listener whose callbacks forward show, close,
 * click and reward events to the Unity object "GameController" through UnitySendMessage. The
 * static load, show and hide methods do nothing until init has stored the activity, so init must
 * run first. The rewarded message is sent only when both the close and the reward callbacks have
 * arrived for the current show, tracked by two flags that onAdShowed resets.
 */
package com.lansaren.music.tap.tap2;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.lansaren.opensdk.ad.AdConfig;
import com.lansaren.opensdk.ad.EyuAd;
import com.lansaren.opensdk.ad.EyuAdListener;
import com.lansaren.opensdk.ad.EyuAdManager;
import com.lansaren.opensdk.ad.base.model.AdFormat;
import com.lansaren.opensdk.ad.base.model.LoadAdError;
import com.lansaren.opensdk.core.EyuRemoteConfigHelper;
import com.unity3d.player.UnityPlayer;

public class AdHelper {
    private static final String TAG = "AdHelper";

    /**
     * Names of the methods called on the Unity "GameController" object by fireAdEvent.
     */
    private static final String AD_ON_CLICKED = "OnAdClicked";
    private static final String AD_ON_CLOSED = "OnAdClosed";
    private static final String REWARD_VIDEO_AD_ON_REWARD = "OnAdRewarded";
    private static final String AD_ON_SHOWED = "OnAdShowed";

    /**
     * Null until init runs; every callback and static entry point returns early while it is null.
     */
    private static MainActivity sActivity;
    /**
     * Created on first getInstance; callbacks and static methods reach instance state through this
     * field, so init should be called on the instance returned by getInstance.
     */
    private static AdHelper sInst;

    private ViewGroup nativeAdView;

    /**
     * Per-show flags. Close and reward may arrive in either order, and each callback checks both
     * flags.
     */
    private boolean isClosed;
    private boolean isRewarded;

    public static AdHelper getInstance() {
        if (sInst == null) {
            sInst = new AdHelper();
        }
        return sInst;
    }

    public void init(MainActivity activity) {
        sActivity = activity;
        // The container comes from the activity's layout and stays hidden until showNativeAd.
        nativeAdView = sActivity.findViewById(com.unity3d.player.R.id.native_ad_view);
        nativeAdView.setVisibility(View.GONE);

        AdConfig adConfig = new AdConfig();
        // Each setting is read as a raw string and passed to AdConfig unparsed.
        String placeConfig = EyuRemoteConfigHelper.getString("android_ad_setting_max");
        String keyConfig = EyuRemoteConfigHelper.getString("android_ad_key_setting_max");
        String groupConfig = EyuRemoteConfigHelper.getString("android_ad_cache_setting_max");
        adConfig.setAdPlaceConfigStr(placeConfig);
        adConfig.setAdKeyConfigStr(keyConfig);
        adConfig.setAdGroupConfigStr(groupConfig);

        EyuAdManager.getInstance().config(activity, adConfig, new EyuAdListener() {

            @Override
            public void onAdLoaded(EyuAd ad) {
                if (sActivity == null) return;

                Log.d(TAG, String.format("onAdLoaded adPlaceId=%s", ad.getPlaceId()));
            }

            @Override
            public void onImpression(EyuAd ad) {

            }

            @Override
            public void onAdShowed(EyuAd ad) {
                if (sActivity == null) return;

                Log.d(TAG, String.format("onAdShowed adPlaceId=%s", ad.getPlaceId()));

                // Reset at every show so a close or reward from an earlier ad cannot pair with
                // this one.
                sInst.isClosed = false;
                sInst.isRewarded = false;
                sInst.fireAdEvent(AD_ON_SHOWED, ad.getPlaceId());
            }

            @Override
            public void onAdClosed(EyuAd ad) {
                if (sActivity == null) return;

                Log.d(TAG, String.format("onAdClosed adPlaceId=%s", ad.getPlaceId()));

                // OnAdClosed is sent before the reward check, so when the reward came first Unity
                // receives OnAdClosed and then OnAdRewarded.
                sInst.fireAdEvent(AD_ON_CLOSED, ad.getPlaceId());

                sInst.isClosed = true;
                // If the reward already arrived, isRewarded is true and the reward message goes
                // out here. Otherwise onAdReward sends it later.
                sInst.fireRewardEvent(ad.getPlaceId());
            }

            @Override
            public void onAdShowFailed(EyuAd ad) {

            }

            @Override
            public void onDefaultNativeAdClicked(EyuAd ad) {

            }

            @Override
            public void onAdClicked(EyuAd ad) {
                if (sActivity == null) return;

                Log.d(TAG, String.format("onAdClicked adPlaceId=%s", ad.getPlaceId()));

                sInst.fireAdEvent(AD_ON_CLICKED, ad.getPlaceId());
            }

            @Override
            public void onAdRevenuePained(EyuAd ad) {

            }

            @Override
            public void onAdReward(EyuAd ad) {
                if (sActivity == null) return;

                Log.d(TAG, String.format("onAdReward adPlaceId=%s", ad.getPlaceId()));

                sInst.isRewarded = true;
                // Sends the reward message now only if the close callback has already run.
                sInst.fireRewardEvent(ad.getPlaceId());
            }

            @Override
            public void onAdLoadFailed(EyuAd ad, LoadAdError error) {

            }
        });
    }

    public static void loadRewardAd(String placeId) {
        if (sActivity == null) return;
        EyuAdManager.getInstance().loadRewardedVideoAd(placeId);
    }

    public static void loadInterstitialAd(String placeId) {
        if (sActivity == null) return;
        EyuAdManager.getInstance().loadAd(AdFormat.INTERSTITIAL, placeId);
    }

    public static void loadNativeAd(String placeId) {
        if (sActivity == null) return;
        EyuAdManager.getInstance().loadAd(AdFormat.NATIVE, placeId);
    }

    public static void showRewardAd(String placeId) {
        if (sActivity == null) return;
        EyuAdManager.getInstance().show(AdFormat.REWARDED, sActivity, placeId);
    }

    public static void showInterstitialAd(String placeId) {
        if (sActivity == null) return;
        EyuAdManager.getInstance().show(AdFormat.INTERSTITIAL, sActivity, placeId);
    }

    public static void showNativeAd(String placeId) {
        if (sActivity == null) return;
        // Posted to the UI thread because it touches the container view.
        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EyuAdManager.getInstance().show(AdFormat.NATIVE, sActivity, sInst.nativeAdView, placeId);
                sInst.nativeAdView.setVisibility(View.VISIBLE);
            }
        });
    }

    public static void hideNativeAd(String placeId) {
        if (sActivity == null) return;
        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The container is hidden before the SDK is told to hide the ad.
                sInst.nativeAdView.setVisibility(View.GONE);
                EyuAdManager.getInstance().hideNativeAd(sActivity, placeId);
            }
        });
    }

    private void fireAdEvent(String event, String adPlaceId) {
        if (sActivity == null) return;
        UnityPlayer.UnitySendMessage("GameController", event, adPlaceId);
    }

    private void fireRewardEvent(String adPlaceId) {
        // Both flags must be set. Whichever callback arrives second sends the event.
        if (isClosed && isRewarded) {
            fireAdEvent(REWARD_VIDEO_AD_ON_REWARD, adPlaceId);
        }
    }
}
