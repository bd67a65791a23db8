/*
 * Runs three FlowLoadController tiers side by side, one each for the high-value, low-value and
 * guaranteed adapter lists, and presents them as one LoadController. load starts all three, so
 * every tier loads at the same time. Load results and show failures go to the tiers in the order
 * high, low, guaranteed and stop at the first that returns true. A FlowLoadController returns
 * false from these only for an adapter it does not hold. Shows and closes go to all three tiers,
 * and the loaded state, group name and value are read with the high tier first.
 */
package com.lansaren.opensdk.ad.core;

import com.lansaren.opensdk.ad.base.adapter.BaseAdAdapter;
import com.lansaren.opensdk.ad.base.model.LoadAdError;

import java.util.ArrayList;
import java.util.List;

public class Flow2LoadController<T extends BaseAdAdapter> extends LoadController<T> {

    /**
     * The tiers are built in init, so every other method needs init to have run first.
     */
    FlowLoadController<T> highLoadController;
    FlowLoadController<T> lowLoadController;
    FlowLoadController<T> guaranteedLoadController;

    @Override
    public void init(String cacheGroupId, List<FlowGroupChildModel<T>> highValueAdapters,
                     List<FlowGroupChildModel<T>> lowValueAdapters, List<FlowGroupChildModel<T>> guaranteedAdapters
    ) {
        // Base init runs first with all three lists. Each tier is then handed only its own list,
        // with null for the other two.
        super.init(cacheGroupId, highValueAdapters, lowValueAdapters, guaranteedAdapters);
        highLoadController = new FlowLoadController<T>(){
            @Override
            public void onFailedMaxTryCount() {
                super.onFailedMaxTryCount();
            }
        };
        highLoadController.groupName = "high_group";
        // Each tier takes the reporter this controller holds at the moment init runs.
        highLoadController.setEventReporter(mEventReporter);
        highLoadController.init(cacheGroupId, highValueAdapters, null, null);

        lowLoadController = new FlowLoadController<T>(){
            @Override
            public void onFailedMaxTryCount() {
                super.onFailedMaxTryCount();
            }
        };
        lowLoadController.groupName = "low_group";
        lowLoadController.setEventReporter(mEventReporter);
        lowLoadController.init(cacheGroupId, null, lowValueAdapters, null);

        guaranteedLoadController = new FlowLoadController<T>(){
            @Override
            public void onFailedMaxTryCount() {
                super.onFailedMaxTryCount();
            }
        };
        guaranteedLoadController.groupName = "guaranteed_group";
        guaranteedLoadController.setEventReporter(mEventReporter);
        guaranteedLoadController.init(cacheGroupId, null, null, guaranteedAdapters);
    }

    @Override
    public void load() {
        highLoadController.load();
        lowLoadController.load();
        guaranteedLoadController.load();
    }

    @Override
    public boolean onAdLoaded(T adAdapter) {
        // Short-circuits: once the high tier claims the adapter, the low and guaranteed tiers are
        // not called for it.
        return highLoadController.onAdLoaded(adAdapter)
                || lowLoadController.onAdLoaded(adAdapter)
                || guaranteedLoadController.onAdLoaded(adAdapter);
    }

    @Override
    public boolean onLoadFailed(T adAdapter, LoadAdError error) {
        return highLoadController.onLoadFailed(adAdapter, error)
                || lowLoadController.onLoadFailed(adAdapter, error)
                || guaranteedLoadController.onLoadFailed(adAdapter, error);
    }

    @Override
    public boolean onAdShowed(T adAdapter) {
        // Not chained with ||, because FlowLoadController.onAdShowed returns true even for an
        // adapter it does not hold, which would stop the event at the high tier.
        highLoadController.onAdShowed(adAdapter);
        lowLoadController.onAdShowed(adAdapter);
        guaranteedLoadController.onAdShowed(adAdapter);
        return true;
    }

    @Override
    public boolean onAdShowFailed(T adAdapter, LoadAdError error) {
        return highLoadController.onAdShowFailed(adAdapter, error)
        || lowLoadController.onAdShowFailed(adAdapter, error)
        || guaranteedLoadController.onAdShowFailed(adAdapter, error);
    }

    @Override
    public boolean onAdClosed(T adAdapter) {
        // Each tier is called for the same reason as in onAdShowed, since
        // FlowLoadController.onAdClosed also always returns true.
        highLoadController.onAdClosed(adAdapter);
        lowLoadController.onAdClosed(adAdapter);
        guaranteedLoadController.onAdClosed(adAdapter);
        return true;
    }

    @Override
    protected double getCurrentGroupValue() {
        // The composite has no group value of its own; getLoadedGroupValue asks the tiers instead.
        return 0;
    }

    @Override
    public boolean isAdLoaded() {
        return highLoadController.isAdLoaded()
                || lowLoadController.isAdLoaded()
                || guaranteedLoadController.isAdLoaded();
    }

    @Override
    public boolean isHighGroupLoaded() {
        // Looks only at the high tier, so a loaded low or guaranteed ad does not make this true.
        return highLoadController.isAdLoaded();
    }

    @Override
    public List<T> getAdapterList() {
        List<T> adapters = new ArrayList<>();
        adapters.addAll(highLoadController.getAdapterList());
        adapters.addAll(lowLoadController.getAdapterList());
        if (guaranteedLoadController.getAdapterList() != null){
            adapters.addAll(guaranteedLoadController.getAdapterList());
        }
        return adapters;
    }

    @Override
    public void destroy() {
        highLoadController.destroy();
        lowLoadController.destroy();
        guaranteedLoadController.destroy();
    }

    @Override
    public String getLoadedGroup() {
        // Takes the first non-null name in tier order, so a loaded high tier wins over a loaded
        // low tier.
        String loadedGroup = highLoadController.getLoadedGroup();
        if (loadedGroup == null){
            loadedGroup = lowLoadController.getLoadedGroup();
        }
        if (loadedGroup == null){
            loadedGroup = guaranteedLoadController.getLoadedGroup();
        }
        return loadedGroup;
    }

    @Override
    public double getLoadedGroupValue() {
        double loadedGroupValue = highLoadController.getLoadedGroupValue();
        // A value of 0 is treated as nothing loaded and falls through to the next tier. For
        // example, high 0 and low 1.5 give 1.5.
        if (loadedGroupValue == 0){
            loadedGroupValue = lowLoadController.getLoadedGroupValue();
        }
        if (loadedGroupValue == 0){
            loadedGroupValue = guaranteedLoadController.getLoadedGroupValue();
        }
        return loadedGroupValue;
    }
}
