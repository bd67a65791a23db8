/*
 * Wraps one ad cache id: init builds the adapters for that id, splits them into high, low and
 * guaranteed value groups, and picks a load controller that decides which adapter to load and hand
 * out. Every adapter reports to one internal listener. That listener logs and reports the event,
 * asks the load controller whether it should go further, and then passes a single reused EyuAd,
 * refreshed from the adapter, to the app listener. init must run before any other method, since
 * the controller, reporter and EyuAd are created there. Subclasses supply the ad format, the
 * platforms and the show behaviour.
 */
package com.lansaren.opensdk.ad.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.lansaren.opensdk.ad.AdPlatform;
import com.lansaren.opensdk.ad.EyuAd;
import com.lansaren.opensdk.ad.EyuAdListener;
import com.lansaren.opensdk.ad.base.adapter.BaseAdAdapter;
import com.lansaren.opensdk.ad.base.listener.BaseAdListener;
import com.lansaren.opensdk.ad.base.model.AdFormat;
import com.lansaren.opensdk.ad.base.model.AdKey;
import com.lansaren.opensdk.ad.base.model.AdRevenue;
import com.lansaren.opensdk.ad.base.model.LoadAdError;
import com.lansaren.opensdk.common.utils.LogUtil;

import java.util.Set;

abstract class BaseAdCacheGroup<T extends BaseAdAdapter> {

    protected String mAdCacheId;
    /**
     * Used until setAdPlaceId is called; it is copied into every EyuAd sent to the listener and
     * pushed to the load controller before each load.
     */
    protected String mAdPlaceId = "auto";
    protected GroupHolder<T> groupHolder;

    Handler mHandler;
    private LoadController<T> mLoadController;
    private AdEventReporter mEventReporter;
    private AdapterCreateManager<T> mAdapterCreator;
    Context mContext;
    private EyuAd mEyuAd;
    private AdFormat mAdFormat;
    EyuAdListener mAdsListener;

    /**
     * Load, show, show-failed and close events reach the app listener only when the load
     * controller's matching callback returns true; click, reward, impression and revenue events go
     * through whenever a listener is set.
     */
    protected final BaseAdListener<T> mInternalAdListener = new BaseAdListener<T>() {
        @Override
        public void onAdLoaded(final T adAdapter) {
            LogUtil.d(TAG, "onAdLoaded,adKey = " + adAdapter.getAdKey().getKey());
            mEventReporter.reportEvent(AdapterConstant.EVENT_LOAD_SUCCESS, adAdapter.getAdKey());
            if (mLoadController.onAdLoaded(adAdapter)) {
                if (mAdsListener != null) {
                    updateEyuAd(adAdapter);
                    mAdsListener.onAdLoaded(mEyuAd);
                }
            }

        }

        @Override
        public void onAdFailedLoad(final T adAdapter, final LoadAdError error) {
            // Unlike show failures and closes, load failures are reported as an event, together
            // with the error code.
            mEventReporter.reportEvent(AdapterConstant.EVENT_LOAD_FAILED, adAdapter.getAdKey(), error.getCode());
            LogUtil.d(TAG, "onAdFailedToLoad adKey = " + adAdapter.getAdKey() + "error=" + error.getDisplayMessage());
            if (mLoadController.onLoadFailed(adAdapter, error)) {
                if (mAdsListener != null) {
                    updateEyuAd(adAdapter);
                    mAdsListener.onAdLoadFailed(mEyuAd, error);
                }
            }
        }

        @Override
        public void onAdShowed(T adAdapter, Bundle extraData) {
            LogUtil.d(TAG, "onAdShowed adAdapter = " + adAdapter + " mAdPlaceId = " + mAdPlaceId);
            mEventReporter.reportEvent(AdapterConstant.EVENT_SHOW, adAdapter.getAdKey());
            if (mLoadController.onAdShowed(adAdapter)) {
                if (mAdsListener != null) {
                    updateEyuAd(adAdapter);
                    mAdsListener.onAdShowed(mEyuAd);
                }
            }

        }

        @Override
        public void onAdShowFailed(T adAdapter, LoadAdError error) {
            if (mLoadController.onAdShowFailed(adAdapter, error)) {
                if (mAdsListener != null) {
                    updateEyuAd(adAdapter);
                    mAdsListener.onAdShowFailed(mEyuAd);
                }
            }
        }

        @Override
        public void onAdRevenuePained(T adAdapter, AdRevenue adRevenue) {
            if (mAdsListener != null) {
                updateEyuAd(adAdapter);
                // The revenue is set after updateEyuAd, which clears it for every other event.
                mEyuAd.setAdRevenue(adRevenue.getRevenue());
                mAdsListener.onAdRevenuePained(mEyuAd);
            }
        }

        @Override
        public void onAdClicked(T adAdapter) {
            LogUtil.d(TAG, "onAdClicked adKey = " + adAdapter.getAdKey() + " mAdPlaceId = " + mAdPlaceId);
            mEventReporter.reportEvent(AdapterConstant.EVENT_CLICKED, adAdapter.getAdKey());
            if (mAdsListener != null) {
                updateEyuAd(adAdapter);
                mAdsListener.onAdClicked(mEyuAd);
            }
        }

        @Override
        public void onAdClosed(T adAdapter) {
            LogUtil.d(TAG, "onAdClosed adKey = " + adAdapter.getAdKey() + " mAdPlaceId = " + mAdPlaceId);
            if (mLoadController.onAdClosed(adAdapter)) {
                if (mAdsListener != null) {
                    updateEyuAd(adAdapter);
                    mAdsListener.onAdClosed(mEyuAd);
                }
            }

        }

        @Override
        public void onRewarded(T adAdapter) {
            LogUtil.d(TAG, "onRewardAdRewarded adKey = " + adAdapter.getAdKey() + " mAdPlaceId = " + mAdPlaceId);
            mEventReporter.reportEvent(AdapterConstant.EVENT_REWARDED, adAdapter.getAdKey());
            if (mAdsListener != null) {
                updateEyuAd(adAdapter);
                mAdsListener.onAdReward(mEyuAd);
            }
        }

        @Override
        public void onImpression(T adAdapter) {
            LogUtil.d(TAG, "onImpression adKey = " + adAdapter.getAdKey() + " mAdPlaceId = " + mAdPlaceId);
            AdKey adKey = adAdapter.getAdKey();
            // Impressions go through reportImpression with network, unit key, format label and
            // unit id rather than through reportEvent.
            mEventReporter.reportImpression(adKey.getNetwork(), adKey.getKey(), mAdFormat.getLabel(), adKey.getId());
            if (mAdsListener != null) {
                updateEyuAd(adAdapter);
                mAdsListener.onImpression(mEyuAd);
            }
        }

        // Fills the shared EyuAd from the adapter and resets revenue to 0.0, so a listener that
        // keeps the object sees its fields change at the next event.
        private void updateEyuAd(T adAdapter) {
            mEyuAd.setPlaceId(mAdPlaceId);
            mEyuAd.setNetworkName(adAdapter.getNetworkName());
            mEyuAd.setMediator(adAdapter.getMediator().description());
            mEyuAd.setUnitId(adAdapter.getAdKey().getKey());
            mEyuAd.setUnitName(adAdapter.getAdKey().getId());
            mEyuAd.setAdapterPlaceKey(adAdapter.getPlaceKey());
            mEyuAd.setAdRevenue(0.0);
        }
    };

    /**
     * Uses the runtime class, so each subclass logs under its own simple name; the listener reads
     * it only when an event arrives, after construction.
     */
    protected String TAG = getClass().getSimpleName();

    public BaseAdCacheGroup() {
    }

    /**
     * The order matters: the format is passed to initAdapterList2, the group holder must exist
     * before createLoadStrategy reads it, and the reporter is given to the controller before its
     * init.
     */
    public void init(Context context, String cacheId, EyuAdListener listener) {
        mContext = context;
        mAdCacheId = cacheId;
        mAdsListener = listener;
        mHandler = new Handler(Looper.getMainLooper());

        mAdFormat = initAdFormat();
        mAdapterCreator = new AdapterCreateManager<T>(context, onInitPlatform(), mInternalAdListener);

        this.mEventReporter = new AdEventReporter(this.mAdCacheId);

        groupHolder = mAdapterCreator.initAdapterList2(mAdCacheId, mAdFormat);
        mLoadController = createLoadStrategy();
        mLoadController.setEventReporter(mEventReporter);
        mLoadController.init(cacheId, groupHolder.highValueGroups, groupHolder.lowValueGroups, groupHolder.guaranteedValueGroups);
        // One EyuAd is created per group and reused for every event; its place id, network and
        // unit fields are set later by updateEyuAd.
        mEyuAd = new EyuAd(null, cacheId, mAdFormat, 0.0, null);
    }

    public abstract AdFormat initAdFormat();

    /**
     * Default mode is checked before high model, and any holder that is neither gets
     * Flow2LoadController; this must run after groupHolder is set.
     */
    public LoadController<T> createLoadStrategy() {
        if (groupHolder.isDefault()) {
            return new DefaultLoadController<T>();
        } else if (groupHolder.isHighModel()) {
            return new FlowLoadController<T>();
        } else {
            return new Flow2LoadController<T>();
        }
    }

    protected abstract Set<AdPlatform> onInitPlatform();

    /**
     * Keeps the group and its load controller on the same place id.
     */
    public void setAdPlaceId(String placeId) {
        mAdPlaceId = placeId;
        mLoadController.setAdPlaceId(placeId);
    }

    public T getAvailableAdapter() {
        LogUtil.d(TAG, "getAvailableAdapter  adCache = " + mAdCacheId + " adPlaceId = "+ mAdPlaceId);
        return mLoadController.getAvailableAdapter(mAdapterCreator);
    }

    /**
     * Has no body in this class.
     */
    public void loadAll() {
    }

    public void loadAd() {
        // The place id is pushed again before each load, so the controller uses the current value
        // even if a subclass set mAdPlaceId directly.
        mLoadController.setAdPlaceId(mAdPlaceId);
        mLoadController.load();
    }

public void onAppVisibleChange(boolean appIsVisible){
    mLoadController.onAppVisibleChange(appIsVisible);
}

    public void onPause() {
        mLoadController.onPause();
    }

    public void onResume() {
        mLoadController.onResume();
    }

    /**
     * Shows nothing in this class; the two-argument form drops its failure callback and calls this
     * one, so unless a subclass overrides either, the callback never runs.
     */
    public void show(Activity activity) {
    }

    public void show(Activity activity, Runnable failedCallback) {
        show(activity);
    }

    public boolean isAdLoaded() {
        return mLoadController.isAdLoaded();
    }

    public boolean isHighGroupLoaded() {
        return mLoadController.isHighGroupLoaded();
    }

    /**
     * The context is not used; only the load controller is destroyed.
     */
    public void destroy(Context context) {
        mLoadController.destroy();
    }

    public LoadController<T> getLoadController() {
        return mLoadController;
    }
}
