/*
 * Holds one cache group read from config. It parses the child id list from JSON array text when
 * constructed and keeps the auto-load flag and the type label as given.
 */
package com.lansaren.opensdk.ad.base.model;

import com.lansaren.opensdk.common.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * One cache group from the cache config: its child ids (given as JSON array text), the auto-load
 * flag and the format label in "type".
 */
public class AdCache {

    private static final String TAG = "AdCache";

    private final String id;
    /**
     * Filled only by the constructor. It stays empty if childIds is null or not a JSON array.
     */
    private final List<String> adCacheChildren = new ArrayList<>();
    private final boolean autoLoad;
    private final String type;

    public AdCache(String id, String childIds, boolean autoLoad, String type) {
        this.id = id;
        this.autoLoad = autoLoad;
        this.type = type;
        // A null or malformed childIds is only logged, leaving the child list empty or partly
        // filled, as AdCacheChild does with its keys.
        try {
            // For example, childIds ["a","b"] yields the children a and b, in that order.
            JSONArray jsonArray = new JSONArray(childIds);
            for (int i = 0; i < jsonArray.length(); i++) {
                adCacheChildren.add(jsonArray.getString(i));
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "AdCache parse json error, childIds = " + childIds, e);
        }
    }

    public String getId() {
        return id;
    }

    /**
     * Returns the internal list itself, so changes a caller makes are seen by every other reader.
     */
    public List<String> getAdCacheChildren() {
        return adCacheChildren;
    }

    public boolean isAutoLoad() {
        return autoLoad;
    }

    public String getType() {
        return type;
    }
}
