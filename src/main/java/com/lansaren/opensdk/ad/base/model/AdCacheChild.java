/*
 * Holds one cached ad entry with an id, a numeric value and a JSON array of key ids that the
 * constructor parses into a string list, plus a category code read by the high, low and guaranteed
 * checks.
 */
package com.lansaren.opensdk.ad.base.model;

import com.lansaren.opensdk.common.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class AdCacheChild {

    private static final String TAG = "AdCacheChild";

    private boolean high;
    private String id;
    /**
     * Category code: 0 is high, 1 is low and 2 is guaranteed; the default -1 makes all three
     * checks false until setCategory is called.
     */
    private int category = -1;

    private List<String> keyIdArray = new ArrayList<>();

    private String keysJson;

    private final double value;

    public AdCacheChild(String id, double value, String keysJson) {
        this.id = id;
        this.keyIdArray = new ArrayList<>();
        this.keysJson = keysJson;
        this.value = value;

        // Parse errors are logged, not thrown, so the list may end up empty or partial.
        try {
            JSONArray jsonArray = new JSONArray(keysJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                keyIdArray.add(jsonArray.getString(i));
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "AdCacheChild parse json error, keysJson = " + keysJson, e);
        }
    }

    public String getId() {
        return this.id;
    }

    public List<String> getKeyIdArray() {
        return this.keyIdArray;
    }

    public String getKeysJson() {
        return this.keysJson;
    }

    public double getValue() {
        return this.value;
    }

    public boolean isGuaranteed() {
        return this.category == 2;
    }

    public boolean isHigh() {
        return this.category == 0;
    }

    public boolean isLow() {
        return this.category == 1;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Neither this setter nor setKeysJson re-parses or updates the other, so the list and the JSON
     * string can diverge.
     */
    public void setKeyIdArray(List<String> keyIdArray) {
        this.keyIdArray = keyIdArray;
    }

    public void setKeysJson(String keysJson) {
        this.keysJson = keysJson;
    }
}
