/*
 * Holds no state and forwards every interface call to the TAEventTracker singleton. Holders of
 * this object need no direct reference to the singleton. Calls made before the ThinkingData step
 * has run are dropped by the singleton's null checks. Its behaviour therefore depends on
 * InitializerBuilder.configThinkData having been called and SdkCompatBase.init having run.
 */
package com.lansaren.opensdk.core.base;

import com.lansaren.opensdk.common.event.IThinkingAnalyticsAPI;

import org.json.JSONObject;

public class ThinkingDataTracker implements IThinkingAnalyticsAPI {

    @Override
    public void track(String eventName) {
        // Goes through getInstance on every call, so it always uses the current SDK instance set
        // by init.
        TAEventTracker.getInstance().track(eventName);
    }

    @Override
    public void track(String eventName, JSONObject properties) {
        TAEventTracker.getInstance().track(eventName, properties);
    }

    @Override
    public void timeEvent(String eventName) {
        TAEventTracker.getInstance().timeEvent(eventName);
    }

    @Override
    public void login(String account) {
        // The account is passed on unchanged.
        TAEventTracker.getInstance().login(account);
    }

    @Override
    public void logout() {
        TAEventTracker.getInstance().logout();
    }

    @Override
    public void identify(String distinctId) {
        TAEventTracker.getInstance().identify(distinctId);
    }

    @Override
    public void user_set(JSONObject property) {
        TAEventTracker.getInstance().user_set(property);
    }

    @Override
    public void user_setOnce(JSONObject property) {
        TAEventTracker.getInstance().user_setOnce(property);
    }

    @Override
    public void user_add(JSONObject property) {
        TAEventTracker.getInstance().user_add(property);
    }

    @Override
    public void user_append(JSONObject property) {
        TAEventTracker.getInstance().user_append(property);
    }

    @Override
    public void user_add(String property, Number num) {
        // Adds num to one user property by name.
        TAEventTracker.getInstance().user_add(property, num);
    }

    @Override
    public void user_delete() {
        TAEventTracker.getInstance().user_delete();
    }

    @Override
    public void user_unset(String... property) {
        // Passes the varargs through as an array.
        TAEventTracker.getInstance().user_unset(property);
    }

    @Override
    public void setSuperProperties(JSONObject property) {
        TAEventTracker.getInstance().setSuperProperties(property);
    }

    @Override
    public void trackAppInstall() {
        TAEventTracker.getInstance().trackAppInstall();
    }

    @Override
    public void trackFirst(String eventName, JSONObject properties) {
        // Becomes a TDFirstEvent inside the singleton.
        TAEventTracker.getInstance().trackFirst(eventName, properties);
    }

    @Override
    public void trackUpdate(String eventName, JSONObject properties, String updateEventId) {
        // Becomes a TDUpdatableEvent carrying updateEventId.
        TAEventTracker.getInstance().trackUpdate(eventName, properties, updateEventId);
    }


}
