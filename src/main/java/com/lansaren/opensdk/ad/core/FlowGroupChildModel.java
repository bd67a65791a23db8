/*
 * Pairs one child config with the adapters built for its keys.
 */
package com.lansaren.opensdk.ad.core;

import com.lansaren.opensdk.ad.base.adapter.BaseAdAdapter;
import com.lansaren.opensdk.ad.base.model.AdCacheChild;

import java.util.List;

/**
 * One child group of a cache group: its config and the adapters built for its keys.
 */
class FlowGroupChildModel<T extends BaseAdAdapter> {
    AdCacheChild adCacheChild;
    /**
     * Adapters built for this child's keys. The field is package-private and is set by the code
     * that builds the group.
     */
    List<T> adapterList;
}
