/*
 * Holds the ad configuration in process-wide maps on the one instance returned by getInstance.
 * parse fills these maps from four JSON array strings. A place points to a cache group id, a group
 * lists child ids, and a child lists ad key ids; getAdFormat and hasSdkConfig follow these links.
 * Each parse step clears its own maps first, so a later parse replaces the earlier configuration.
 * The class also keeps the main activity behind a weak reference, a shared app-info Bundle and a
 * user value.
 */
package com.lansaren.opensdk.ad.base;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.lansaren.opensdk.ad.base.model.AdCache;
import com.lansaren.opensdk.ad.base.model.AdCacheChild;
import com.lansaren.opensdk.ad.base.model.AdFormat;
import com.lansaren.opensdk.ad.base.model.AdKey;
import com.lansaren.opensdk.ad.base.model.AdPlace;
import com.lansaren.opensdk.common.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdConfigManager {

    private static final String TAG = "AdConfigManager";

    /**
     * Created eagerly when the class loads; the private constructor allows no other instance.
     */
    private static final AdConfigManager instance = new AdConfigManager();

    /**
     * Each map is keyed by the "id" field of its JSON entries, so a duplicate id keeps only the
     * entry parsed last.
     */
    private final Map<String, AdPlace> sAdPlaceMap = new HashMap<>();
    private final Map<String, AdKey> sAdKeyMap = new HashMap<>();
    private final Map<String, AdCache> sAdCacheMap = new HashMap<>();
    private final Map<String, AdCacheChild> sAdCacheChildMap = new HashMap<>();
    private final Map<String, String> sNativeAdLayoutMap = new HashMap<>();
    /**
     * Maps a cache group id to a place id; when two places share a group, only the place parsed
     * last is kept.
     */
    private final Map<String, String> sCachePlaceMap = new HashMap<>();

    /**
     * Starts with an empty reference, so getMainActivity returns null until setMainActivity is
     * called or once the activity has been collected.
     */
    private WeakReference<Activity> mainActivityReference = new WeakReference<>(null);
    private final Bundle mAppInfo = new Bundle();
    
    /**
     * Stays -1 until setUserValue is called.
     */
    private double userValue = -1;

    private AdConfigManager() {
    }

    /**
     * The order is required. parseCacheChild clears the child map, and parseCacheGroup then adds
     * default children to it, so parsing groups before children would wipe those defaults. Each
     * step catches its own exceptions, so malformed key JSON still lets children, groups and
     * places parse.
     */
    public void parse(String adKeySettingJsonStr, String adCacheSettingJsonStr, String adPlaceSettingJsonStr, String adGroupChildJsonStr) {
        parseKey(adKeySettingJsonStr);
        parseCacheChild(adGroupChildJsonStr);
        parseCacheGroup(adCacheSettingJsonStr);
        parseAdPlace(adPlaceSettingJsonStr);
    }

    /**
     * The clears run before the array is parsed. A malformed entry aborts the loop and keeps the
     * places parsed before it.
     */
    private void parseAdPlace(String adPlaceSettingJsonStr) {
        LogUtil.d(TAG, "loadAdConfig ,adPlaceSettingJsonStr = " + adPlaceSettingJsonStr);
        try {
            sAdPlaceMap.clear();
            sNativeAdLayoutMap.clear();
            sCachePlaceMap.clear();
            JSONArray adPlaceJsonArray = new JSONArray(adPlaceSettingJsonStr);
            for (int index = 0; index < adPlaceJsonArray.length(); index++) {
                JSONObject jsonObject = adPlaceJsonArray.getJSONObject(index);
                String adPlaceId = jsonObject.getString("id");
                String isEnabled = jsonObject.getString("isEnabled");
                String cacheGroupId = jsonObject.getString("cacheGroup");
                // A place without "nativeAdLayout" stores an empty string, so getNativeLayout
                // returns "" for a known place and null for an unknown one.
                String nativeAdLayout = "";
                if (jsonObject.has("nativeAdLayout")) {
                    nativeAdLayout = jsonObject.getString("nativeAdLayout");
                }
                // Only a case-insensitive "true" enables the place; any other text, such as "1" or
                // "yes", leaves it disabled.
                AdPlace adPlace = new AdPlace(adPlaceId, "TRUE".equalsIgnoreCase(isEnabled), cacheGroupId, nativeAdLayout);
                sAdPlaceMap.put(adPlaceId, adPlace);
                sCachePlaceMap.put(cacheGroupId, adPlaceId);
                sNativeAdLayoutMap.put(adPlaceId, nativeAdLayout);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "loadAdConfig adPlaceSettingJsonStr", e);
        }
    }
    
    private void parseCacheGroup(String adCacheSettingJsonStr) {
        LogUtil.d(TAG, "loadAdConfig , adCacheSettingJsonStr = " + adCacheSettingJsonStr);
        try {
            // Only the group map is cleared here; the child map was cleared by parseCacheChild,
            // which parse calls earlier.
            sAdCacheMap.clear();
            JSONArray adCacheJsonArray = new JSONArray(adCacheSettingJsonStr);
            for (int index = 0; index < adCacheJsonArray.length(); index++) {
                JSONObject jsonObject = adCacheJsonArray.getJSONObject(index);
                String cacheGroupId = jsonObject.getString("id");
                String adKeyIds = null;
                if (jsonObject.has("keys")) {
                    adKeyIds = jsonObject.getString("keys");
                }
                String childIds = null;
                if (jsonObject.has("child")) {
                    childIds = jsonObject.getString("child");
                }
                // A group with "keys" but no "child" gets a synthetic child with value 0 and
                // category 0 that holds those keys. For example, group "g1" creates child
                // "default_g1", and childIds becomes the one-element array string ["default_g1"].
                // If both fields are missing, childIds stays null.
                if (childIds == null && adKeyIds != null) {
                    String defaultChildId = "default_" + cacheGroupId;
                    AdCacheChild defaultChild = new AdCacheChild(defaultChildId, 0d, adKeyIds);
                    defaultChild.setCategory(0);
                    sAdCacheChildMap.put(defaultChildId, defaultChild);
                    childIds = "[\"" + defaultChildId + "\"]";
                }
                // Auto-load is off unless "isAutoLoad" is present and equals "true" in any case.
                String isAutoLoad = "FALSE";
                if (jsonObject.has("isAutoLoad")) {
                    isAutoLoad = jsonObject.getString("isAutoLoad");
                }
                // "type" is required; if it is missing, getString throws, the loop ends, and the
                // groups parsed before it remain.
                String type = jsonObject.getString("type");
                AdCache adCache = new AdCache(cacheGroupId, childIds, "TRUE".equalsIgnoreCase(isAutoLoad), type);
                sAdCacheMap.put(cacheGroupId, adCache);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "loadAdConfig adCacheSettingJsonStr error", e);
        }
    }

    private void parseCacheChild(String adGroupChildJsonStr) {
        LogUtil.d(TAG, "loadAdConfig ,adGroupChildJsonStr = " + adGroupChildJsonStr);
        try {
            sAdCacheChildMap.clear();
            // A null string leaves the child map empty without throwing.
            if (adGroupChildJsonStr != null) {
                JSONArray childJsonArray = new JSONArray(adGroupChildJsonStr);
                for (int index = 0; index < childJsonArray.length(); index++) {
                    JSONObject jsonObject = childJsonArray.getJSONObject(index);
                    String id = jsonObject.getString("id");
                    String adKeyIds = jsonObject.getString("keys");
                    // A child without "value" gets 0.
                    double value = 0;
                    if (jsonObject.has("value")) {
                        value = jsonObject.getDouble("value");
                    }
                    AdCacheChild adCacheChild = new AdCacheChild(id, value, adKeyIds);
                    // The category is -1 when neither field is present. "high" true gives 0 and
                    // false gives 1. An explicit "category" overrides "high", so
                    // {"high":true,"category":2} ends as 2.
                    int category = -1;
                    if (jsonObject.has("high")) {
                        category = jsonObject.getBoolean("high") ? 0 : 1;
                    }
                    if (jsonObject.has("category")) {
                        category = jsonObject.getInt("category");
                    }
                    adCacheChild.setCategory(category);
                    sAdCacheChildMap.put(id, adCacheChild);
                }
            }
        } catch (Exception e) {
            LogUtil.e(adGroupChildJsonStr);
            LogUtil.e(TAG, "loadAdConfig adGroupChildJsonStr error", e);
        }
    }

    /**
     * "id", "network" and "key" are required; a missing one ends the loop and keeps the keys
     * parsed before it.
     */
    private void parseKey(String adKeySettingJsonStr) {
        LogUtil.d(TAG, "loadAdConfig ,adKeySettingJsonStr = " + adKeySettingJsonStr);
        try {
            sAdKeyMap.clear();
            JSONArray adKeyJsonArray = new JSONArray(adKeySettingJsonStr);
            for (int index = 0; index < adKeyJsonArray.length(); index++) {
                JSONObject jsonObject = adKeyJsonArray.getJSONObject(index);
                String adKeyId = jsonObject.getString("id");
                String network = jsonObject.getString("network");
                String key = jsonObject.getString("key");
                // placementId stays null when the entry omits it.
                String placementId = null;
                if (jsonObject.has("placementId")) {
                    placementId = jsonObject.getString("placementId");
                }
                AdKey adKey = new AdKey(adKeyId, network, key, placementId);
                sAdKeyMap.put(adKeyId, adKey);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "loadAdConfig adKeySettingJsonStr error", e);
        }
    }

    public void setMainActivity(Activity activity) {
        this.mainActivityReference = new WeakReference<>(activity);
    }

    public Activity getMainActivity() {
        return mainActivityReference.get();
    }

    /**
     * A missing place is only logged at debug level; the result is still null.
     */
    public AdPlace getAdPlace(String adPlaceId) {
        if (!sAdPlaceMap.containsKey(adPlaceId)) {
            LogUtil.d(TAG, "show ad adPlaceId = " + adPlaceId + " is not found");
        }
        return sAdPlaceMap.get(adPlaceId);
    }

    /**
     * An unknown id is logged as an error, and null is returned.
     */
    public AdKey getAdKey(String adId) {
        if (sAdKeyMap.containsKey(adId)) {
            return sAdKeyMap.get(adId);
        } else {
            LogUtil.e(TAG, "adId = " + adId + " is not found in sAdKeyMap");
        }
        return null;
    }

    public String getNativeLayout(String adPlace) {
        return sNativeAdLayoutMap.get(adPlace);
    }

    /**
     * cacheId must name a parsed group; otherwise get returns null and the call throws a
     * NullPointerException.
     */
    public boolean isAutoLoad(String cacheId) {
        return sAdCacheMap.get(cacheId).isAutoLoad();
    }

    public AdCache getAdCache(String cacheId) {
        return sAdCacheMap.get(cacheId);
    }

    public AdCacheChild getAdCacheChild(String childId) {
        return sAdCacheChildMap.get(childId);
    }

    /**
     * Resolves place to cache group to the group's "type", then matches that type against each
     * AdFormat label with null-safe TextUtils.equals. Returns null when the place is unknown, its
     * group is missing, or no label matches.
     */
    public AdFormat getAdFormat(String adPlaceId) {
        AdPlace adPlace = getAdPlace(adPlaceId);
        if (null == adPlace) {
            LogUtil.e(TAG, "adPlaceId " + adPlaceId + " not exists");
            return null;
        }
        AdCache adCache = getAdCache(adPlace.getCacheGroupId());
        if (null != adCache) {
            String type = adCache.getType();
            for (AdFormat format : AdFormat.values()) {
                if (TextUtils.equals(format.getLabel(), type)) {
                    return format;
                }
            }
        }
        LogUtil.e(TAG, "AdFormat of adPlaceId " + adPlaceId + " is not exists");
        return null;
    }

    /**
     * Scans every group, then every child of that group, then every key of that child, and returns
     * true at the first key whose network equals sdk. Child ids missing from the map are logged
     * and skipped, and key ids missing from the map are skipped without a log.
     */
    public boolean hasSdkConfig(String sdk) {
        for (Iterator<Map.Entry<String, AdCache>> iterator = sAdCacheMap.entrySet().iterator(); iterator.hasNext(); ) {
            AdCache adCache = iterator.next().getValue();
            for (String childId : adCache.getAdCacheChildren()) {
                AdCacheChild adCacheChild = sAdCacheChildMap.get(childId);
                if (adCacheChild == null) {
                    LogUtil.e(TAG, "childId " + childId + " not exists");
                    continue;
                }
                for (String adkeyId : adCacheChild.getKeyIdArray()) {
                    AdKey adKey = sAdKeyMap.get(adkeyId);
                    if (adKey != null && adKey.getNetwork().equals(sdk)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static AdConfigManager getInstance() {
        return instance;
    }

    /**
     * These getters return the internal maps themselves, so callers see later parses and any
     * change a caller makes alters the lookups above.
     */
    public Map<String, AdCache> getAdCacheMap() {
        return sAdCacheMap;
    }

    public Map<String, AdPlace> getAdPlaceMap() {
        return sAdPlaceMap;
    }

    public Bundle getAppInfo() {
        return mAppInfo;
    }

    public Map<String, String> getCachePlaceMap() {
        return sCachePlaceMap;
    }

    /**
     * A fixed 15000, independent of any parsed configuration.
     */
    public int getLoadAdTimeout() {
        return 15000;
    }

    public double getUserValue() {
        return userValue;
    }

    public void setUserValue(double userValue) {
        this.userValue = userValue;
    }

}
