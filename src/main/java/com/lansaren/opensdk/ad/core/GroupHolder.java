/*
 * Bundles the high, low and guaranteed flow-group lists for one adapter type and classifies the
 * setup from their sizes; high-low mode needs at least two low groups, so a single low group never
 * counts as high-low.
 */
package com.lansaren.opensdk.ad.core;

import com.lansaren.opensdk.ad.base.adapter.BaseAdAdapter;

import java.util.List;

class GroupHolder<T extends BaseAdAdapter> {
    List<FlowGroupChildModel<T>> highValueGroups;
    List<FlowGroupChildModel<T>> lowValueGroups;
    List<FlowGroupChildModel<T>> guaranteedValueGroups;

    public boolean isDefault() {
        return lowValueGroups.size() == 0 && highValueGroups.size() == 1;
    }

    public boolean isHighModel() {
        return lowValueGroups.size() == 0 && highValueGroups.size() > 0;
    }

    public boolean isHighLowMode() {
        return lowValueGroups.size() > 1 && highValueGroups.size() > 0;
    }
}
