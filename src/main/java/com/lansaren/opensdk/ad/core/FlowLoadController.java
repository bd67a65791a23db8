/*
 * Loads one tier of adapters split into ordered groups, starting every adapter of the current
 * group at once. Each group tracks how many of its adapters have failed or been shown. When all of
 * them have failed, it moves to the next group, wrapping to the first. When failures and shows
 * together cover the group, it moves one group up toward index 0. After every group in a row has
 * failed, the next move waits 3 seconds, and each group change takes mAdapterList from
 * mFlowGroupChildModels and loads again.
 */
package com.lansaren.opensdk.ad.core;

import com.lansaren.opensdk.ad.base.AdConfigManager;
import com.lansaren.opensdk.ad.base.adapter.BaseAdAdapter;
import com.lansaren.opensdk.ad.base.model.AdCache;
import com.lansaren.opensdk.ad.base.model.LoadAdError;
import com.lansaren.opensdk.common.utils.LogUtil;

public class FlowLoadController<T extends BaseAdAdapter> extends LoadController<T> {

    /**
     * Counts failures in the current group; load and changeGroup set it back to 0.
     */
    private int failedCount;

    private int showCount;

    /**
     * Counts groups that failed in a row. A successful load sets it back to 0, but reaching
     * mGroupCount does not.
     */
    private int failedGroupCount;

    Runnable mLoadRunnable = new Runnable() {
        @Override
        public void run() {
            tryNextGroup();
        }
    };

    @Override
    public void load() {
        if (mAdapterList.size() == 0) {
            LogUtil.d(TAG, groupName +"----AdapterList is empty ");
            return;
        }
        // Loads only when failures plus shows are a multiple of the group size. With three
        // adapters, 1 failure gives 1 % 3 = 1 and the call returns, while 0 or 3 gives 0 and the
        // group loads again.
        if ((failedCount + showCount) % mAdapterList.size() != 0) {   //本组未全部回来
            LogUtil.d(TAG, "GroupAdaptersIndex=" + mGroupAdaptersIndex + " is loading or loaded");
            return;
        }
        mHandler.removeCallbacks(mLoadRunnable);
        failedCount = 0;
        showCount = 0;
        LogUtil.d(TAG, "load ad GroupAdaptersIndex=" + mGroupAdaptersIndex + ",value=" + getCurrentGroupValue()
                + ",failedGroupCount=" + failedGroupCount);
        for (BaseAdAdapter adapter : mAdapterList) {
            adapter.loadAd();
            LogUtil.d(TAG, "load ad, key = " + adapter.getAdKey().getId());
            mEventReporter.reportEvent(AdapterConstant.EVENT_LOADING, adapter.getAdKey());
        }
    }

    @Override
    public boolean onAdLoaded(T adAdapter) {
        // Returning false lets Flow2LoadController pass the adapter on to the next tier.
        if (!contains(adAdapter)) {
            return false;
        }
        LogUtil.d(TAG, "onAdLoaded,value=" + getCurrentGroupValue() + ",key = " + adAdapter.getAdKey().getId());
        failedGroupCount = 0;
        return true;
    }

    @Override
    public boolean onLoadFailed(T adAdapter, LoadAdError error) {
        if (!contains(adAdapter)) {
            return false;
        }
        LogUtil.e(TAG, "onLoadFailed,error=" + error.getDisplayMessage()  + ",value=" + getCurrentGroupValue() + ",key = " + adAdapter.getAdKey().getId());
        failedCount++;
        // Example with three groups of two adapters: both failing in group 0 makes
        // failedGroupCount 1 and group 1 loads, then a full failure there makes it 2 and group 2
        // loads. A third full failure makes it 3, which is not below mGroupCount, so the move
        // waits 3 seconds. Because only onAdLoaded resets the count, each later full failure also
        // waits.
        if(failedCount == mAdapterList.size()){
            failedGroupCount += 1;
            if ( failedGroupCount < mGroupCount) {
                tryNextGroup();
            }else{
                onFailedMaxTryCount();
                LogUtil.e(TAG, "onLoadFailed,failedGroupCount=" + failedGroupCount);
            }
        }else {
            // With some adapters shown, failures plus shows covering the group means none are left
            // to return, so the group above is tried.
            if ((failedCount + showCount) >= mAdapterList.size()) {
                tryUpGroup();
            }
        }
        return true;
    }

    @Override
    public void onFailedMaxTryCount() {
        super.onFailedMaxTryCount();
        // The delayed runnable moves to the next group, wrapping past the last one to index 0.
        mHandler.postDelayed(mLoadRunnable, 3000);
    }

    @Override
    public boolean onAdShowed(T adAdapter) {
        if (contains(adAdapter)) {
            LogUtil.d(TAG, "onAdShowed,value=" + getCurrentGroupValue() + ",key = " + adAdapter.getAdKey().getId());
            showCount += 1;
        }
        return true;
    }

    @Override
    public boolean onAdShowFailed(T adAdapter, LoadAdError error) {
        // A show failure is counted exactly like a load failure of the same adapter.
        return onLoadFailed(adAdapter, error);
    }

    @Override
    public boolean onAdClosed(T adAdapter) {
        if (contains(adAdapter)) {
            LogUtil.d(TAG, "onAdClosed,value=" + getCurrentGroupValue() + ",key = " + adAdapter.getAdKey().getId());
            // Moves up only when no ad is loaded and every adapter in the group has failed or been
            // shown.
            if (!isAdLoaded() && (failedCount + showCount) >= mAdapterList.size()) {
                tryUpGroup();
            }
        }
        return true;
    }

    private void tryUpGroup(){
        changeGroup(true);
    }

    private void tryNextGroup(){
        changeGroup(false);
    }

    private void changeGroup(boolean toUp){
        if(toUp){
            // Moving up stops at index 0, where group 0 is reloaded.
            if(mGroupAdaptersIndex > 0) {
                mGroupAdaptersIndex = mGroupAdaptersIndex -1;
            }

        }else {
            mGroupAdaptersIndex = (mGroupAdaptersIndex + 1) % mGroupCount;
        }
        changeGroup(mGroupAdaptersIndex);
    }

    private void changeGroup(int groupIndex){
        // Clears the counters first so that the check in load sees 0 and loads the new group
        // instead of skipping it.
        failedCount = 0;
        showCount = 0;
        mGroupAdaptersIndex = groupIndex % mGroupCount;
        mAdapterList = mFlowGroupChildModels.get(mGroupAdaptersIndex).adapterList;
        LogUtil.d(TAG, "changeGroup，load GroupAdaptersIndex=" + mGroupAdaptersIndex );
        load();
    }

    /**
     * Finds the group by its position in the cache config's child list. An id that is not in the
     * list, or whose position is beyond mGroupCount, is logged and ignored.
     */
    public void changeGroup(String groupId){
        AdCache adCache = AdConfigManager.getInstance().getAdCache(mAdCacheId);
        int groupIndex = adCache.getAdCacheChildren().indexOf(groupId);
        if(groupIndex == -1 || groupIndex >= mGroupCount){
            LogUtil.e(TAG, "group not exists");
            return;
        }
        changeGroup(groupIndex);
    }

    @Override
    public boolean autoLoadControl() {
        return true;
    }
}
