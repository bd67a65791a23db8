/*
 * Loads a cache group's adapters in rotating order and counts the attempts. load restarts at index
 * 0 and, when there is more than one adapter, starts index 1 at once, so two adapters load side by
 * side. A failure from the adapter at the current index moves on to the next index after 2
 * seconds, and results from other adapters are only reported. Timeouts and show failures move on
 * at once, and a close restarts loading when auto-load is enabled.
 */
package com.lansaren.opensdk.ad.core;

import com.lansaren.opensdk.ad.base.adapter.BaseAdAdapter;
import com.lansaren.opensdk.ad.base.model.LoadAdError;
import com.lansaren.opensdk.common.utils.LogUtil;

public class DefaultLoadController<T extends BaseAdAdapter> extends LoadController<T> {

    /**
     * Kept as a single instance so that removeCallbacks can cancel a pending delayed retry.
     */
    Runnable mLoadNextRunnable = new Runnable() {
        @Override
        public void run() {
            tryLoadNext();
        }
    };

    @Override
    public  void load() {
        T adapter;
        if (mAdapterCount <= 0) {
            LogUtil.e(TAG, "mAdapterCount <= 0");
            return;
        }
        // 当前加载索引为0时跳过加载
        if (0 == mLoadingIndex) {
            LogUtil.e(TAG, "skip mLoadingIndex=" + mLoadingIndex);
            return;
        }
        // 跳过当前索引，直接使用最优的广告源加载广告
        mHandler.removeCallbacks(mLoadNextRunnable);
        LogUtil.d(TAG, "loadAd loadingIndex = " + mLoadingIndex + " adPlaceId = " + mAdPlaceId);
        // 上报广告开始加载的事件
        mEventReporter.reportEvent(AdapterConstant.EVENT_LOADING, mAdapterList.get(0).getAdKey());
        mLoadingIndex = 0;
        mLoadCounter = 1;
        adapter = mAdapterList.get(mLoadingIndex);
        // 启动加载过程
        adapter.loadAd();
        // Example with three adapters: index 0 loads with counter 1, then tryLoadNext loads index
        // 1 with counter 2.
        if (mAdapterList.size() > 1) {
            tryLoadNext();
        }
    }

    /**
     * Counts the attempt and moves the index on modulo mAdapterCount, so with three adapters index
     * 2 wraps to 0. A lone adapter that already holds an ad is not reloaded.
     */
    private void tryLoadNext() {
        BaseAdAdapter adapter;
        if (mAdapterCount == 1 && isAdLoaded()) {
            return;
        }
        mLoadCounter++;
        mLoadingIndex = (mLoadingIndex + 1) % mAdapterCount;
        adapter = mAdapterList.get(mLoadingIndex);
        LogUtil.d(TAG, "try to load next ad, adapter = " + adapter + " mTryLoadAdCounter = " + mLoadCounter + " mCurLoadingIndex = " + mLoadingIndex);
        adapter.loadAd();
        mEventReporter.reportEvent(AdapterConstant.EVENT_LOADING, adapter.getAdKey());
    }

    @Override
    public boolean onAdLoaded(T adAdapter) {
        mHandler.removeCallbacks(mLoadNextRunnable);
        if (mAdapterCount == 0) {
            reset();
            return true;
        }
        // Only a load by the adapter at the current index ends the round through reset. Any other
        // result still cancels the delayed retry above.
        if (mLoadingIndex < 0 || mAdapterCount <= mLoadingIndex) {
            return true;
        }
        T curAdapter = mAdapterList.get(mLoadingIndex);
        if (curAdapter != adAdapter) {
            return true;
        }
        reset();
        return true;
    }

    @Override
    public boolean onLoadFailed(T adAdapter, LoadAdError error) {
        mEventReporter.reportEvent(AdapterConstant.EVENT_LOAD_FAILED, adAdapter.getAdKey(), error.getCode());
        // ERROR_TIMEOUT skips ahead to the next adapter at once. ERROR_AD_IS_SHOWING ends the round.
        // Neither code is checked against the current index.
        if(error.getCode() == BaseAdAdapter.ERROR_TIMEOUT){
            tryLoadNext();
            return true;
        }
        if(error.getCode() == BaseAdAdapter.ERROR_AD_IS_SHOWING){
            reset();
            isAutoLoadEnable();
            return true;
        }
        if (mLoadingIndex < 0 || mAdapterCount <= mLoadingIndex) {
            return true;
        }
        T curAdapter = mAdapterList.get(mLoadingIndex);
        if (curAdapter != adAdapter) {
            return true;
        }
        // Once mLoadCounter reaches mMaxTryLoadAd, the retry goes through onFailedMaxTryCount.
        // Here that posts the same 2-second retry, and subclasses may override it.
        if (mLoadCounter >= mMaxTryLoadAd) {
            LogUtil.d(TAG, "onFailedMaxTryCount mMaxTryLoadAd=" + mMaxTryLoadAd);
            onFailedMaxTryCount();
            return true;
        }
        // Example: with mMaxTryLoadAd 3 and three adapters, a failure of the current adapter at
        // counter 2 schedules index 2 in 2 seconds.
        mHandler.postDelayed(mLoadNextRunnable, 2000);
        return true;
    }

    /**
     * 连续加载都失败,延迟重试
     */
    @Override
    public void onFailedMaxTryCount() {
        mHandler.postDelayed(mLoadNextRunnable, 2000);
    }

    @Override
    public boolean onAdShowFailed(T adAdapter, LoadAdError error) {
        // Loads the next adapter at once, without the current-index check that load failures use.
        tryLoadNext();
        return true;
    }

    @Override
    public boolean onAdClosed(T adAdapter) {
        if (isAutoLoadEnable()) {
            load();
        }
        return true;
    }

    @Override
    public boolean onAdShowed(T adAdapter) {
        return true;
    }
}
