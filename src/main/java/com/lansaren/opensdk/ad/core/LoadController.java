/*
 * Base load strategy for one ad cache: it picks one flow group from the configured lists, uses
 * that group's adapters as the working list, and answers loaded-state queries against that list.
 * init must run before the queries, because they read the chosen group list. reset,
 * onFailedMaxTryCount and the lifecycle hooks are left for subclasses to extend. Handing out a
 * loaded adapter swaps a fresh adapter into the same slot and can start its load.
 */
package com.lansaren.opensdk.ad.core;

import android.os.Handler;
import android.os.Looper;

import com.lansaren.opensdk.ad.base.AdConfigManager;
import com.lansaren.opensdk.ad.base.adapter.BaseAdAdapter;
import com.lansaren.opensdk.common.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class LoadController<T extends BaseAdAdapter> implements LoadControllerListener<T> {
    protected String TAG = LoadController.class.getSimpleName();

    protected String mAdCacheId;


    protected AdEventReporter mEventReporter;

    /**
     * The default of 7 stays only when init finds no usable group; otherwise init recomputes it.
     */
    protected long mMaxTryLoadAd = 7;
    protected int mLoadingIndex = -1;
    protected int mLoadCounter = 0;
    List<FlowGroupChildModel<T>> mHighValueGroups;
    List<FlowGroupChildModel<T>> mGuaranteedValueGroups;
    List<FlowGroupChildModel<T>> mLowValueGroups;
    List<FlowGroupChildModel<T>> mFlowGroupChildModels;
    protected FlowGroupChildModel<T> mFlowGroupChildModel;

    protected List<T> mAdapterList = new ArrayList<>();
    protected String mAdPlaceId;
    protected int mAdapterCount;
    protected int mGroupCount;
    protected int mGroupAdaptersIndex = 0;
    protected String groupName = "default";

    protected Handler mHandler = new Handler(Looper.getMainLooper());

    public void init(String adCacheId, List<FlowGroupChildModel<T>> highValueGroups,
                     List<FlowGroupChildModel<T>> lowValueGroups,
                     List<FlowGroupChildModel<T>> guaranteedValueGroups) {
        // groupName is appended on every init call, so calling init twice leaves the suffix in the
        // tag twice.
        TAG = TAG + "_" + groupName;
        mAdCacheId = adCacheId;

        mHighValueGroups = highValueGroups;
        mLowValueGroups = lowValueGroups;
        mGuaranteedValueGroups = guaranteedValueGroups;
        // Later non-empty lists overwrite earlier ones, so guaranteed wins over low and low wins
        // over high; for example, non-empty high and low lists with an empty guaranteed list
        // select the low list.
        if (highValueGroups != null && highValueGroups.size() > 0) {
            mFlowGroupChildModels = mHighValueGroups;
        }
        if (mLowValueGroups != null && mLowValueGroups.size() > 0) {
            mFlowGroupChildModels = mLowValueGroups;
        }
        if (mGuaranteedValueGroups != null && mGuaranteedValueGroups.size() > 0) {
            mFlowGroupChildModels = mGuaranteedValueGroups;
        }
        if (mFlowGroupChildModels != null) {
            mGroupCount = mFlowGroupChildModels.size();
            // Only the group at mGroupAdaptersIndex, which is 0 unless a subclass changes it
            // first, becomes the working adapter list.
            mAdapterList = mFlowGroupChildModels.get(mGroupAdaptersIndex).adapterList;
            mAdapterCount = mAdapterList.size();
            // Each adapter gets three attempts, so a group of 4 adapters allows 12 tries.
            mMaxTryLoadAd = 3 * mAdapterCount;
        }
    }


    /**
     * Returns the id of the current group only while one of its adapters holds an ad; otherwise it
     * returns null.
     */
    public String getLoadedGroup() {
        if (isAdLoaded()) {
            return mFlowGroupChildModels.get(mGroupAdaptersIndex).adCacheChild.getId();
        }
        return null;
    }

    public double getLoadedGroupValue() {
        if (isAdLoaded()) {
            return mFlowGroupChildModels.get(mGroupAdaptersIndex).adCacheChild.getValue();
        }
        return 0;
    }

    protected double getCurrentGroupValue(){
        return mFlowGroupChildModels.get(mGroupAdaptersIndex).adCacheChild.getValue();
    }

    protected boolean contains(T adapter) {
        return mAdapterList.contains(adapter);
    }

    @Override
    public void onFailedMaxTryCount() {
        this.reset();
    }

    public void onAppVisibleChange(boolean visible) {
    }

    public void onPause() {

    }

    public void onResume() {

    }

    public void reset() {
        this.mLoadingIndex = -1;
    }

    public T getAvailableAdapter(AdapterCreateManager<T> adapterCreateManager) {
        // i tracks the slot of the loaded adapter so its replacement takes the same position: with
        // [A, B, C] and only B loaded, B is returned and the new B' goes to index 1. The list
        // changes only just before the return, so the for-each never continues over a modified
        // list. If no new adapter can be made, the list stays as it is.
        int i = 0;
        for (T adapter : mAdapterList) {
            if (adapter.isAdLoaded()) {
                T newAdapter = adapterCreateManager.newAdapter(adapter.getAdKey());
                if (newAdapter != null) {
                    mAdapterList.remove(adapter);
                    mAdapterList.add(i, newAdapter);
                    if (isAutoLoadEnable()) {
                        newAdapter.loadAd();
                    }
                }
                return adapter;
            }
            i++;
        }
        return null;
    }

    /**
     * Auto load applies only when the subclass does not take over loading through autoLoadControl
     * and the config enables it for this cache id.
     */
    protected boolean isAutoLoadEnable() {
        return !autoLoadControl()
                && AdConfigManager.getInstance().isAutoLoad(mAdCacheId);
    }


    /**
     * @return 是否有广告加载
     */
    public boolean isAdLoaded() {
        for (T adapter : mAdapterList) {
            if (adapter.isAdLoaded()) {
                return true;
            }
        }
        return false;
    }

    public boolean isHighGroupLoaded() {
        return isAdLoaded();
    }

    public void destroy() {
        try {
            for (T adapter : mAdapterList) {
                adapter.destroy();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "onDestroy error ", e);
        }
    }

    public void setAdPlaceId(String adPlaceId) {
        this.mAdPlaceId = adPlaceId;
    }

    public void setEventReporter(AdEventReporter eventReporter) {
        mEventReporter = eventReporter;
    }

    public boolean autoLoadControl() {
        return false;
    }

    public List<T> getAdapterList() {
        return mAdapterList;
    }

    public AdEventReporter getEventReporter() {
        return mEventReporter;
    }


}
