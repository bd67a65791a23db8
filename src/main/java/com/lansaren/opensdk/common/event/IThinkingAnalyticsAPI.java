/*
 * Mirrors the ThinkingData API. It covers event tracking, timed events, account login and logout,
 * the distinct id, user properties, super properties and install, first and update events.
 */
package com.lansaren.opensdk.common.event;

import org.json.JSONObject;

/**
 * The ThinkingData calls: events, account, and user properties.
 */
public interface IThinkingAnalyticsAPI {

    void track(String eventName);

    void track(String eventName, JSONObject properties);

    void timeEvent(String eventName);

    void login(String accountId);

    void logout();

    void identify(String distinctId);

    /**
     * User property calls take their properties as a JSONObject, one entry per property.
     */
    void user_set(JSONObject properties);

    void user_setOnce(JSONObject properties);

    void user_add(JSONObject properties);

    void user_append(JSONObject properties);

    /**
     * A one-property form of user_add that takes a name and a number.
     */
    void user_add(String propertyName, Number propertyValue);

    void user_delete();

    /**
     * Takes any number of property names in a single call.
     */
    void user_unset(String... propertyNames);

    void setSuperProperties(JSONObject superProperties);

    void trackAppInstall();

    void trackFirst(String eventName, JSONObject properties);

    /**
     * eventId is passed along with the event name and properties.
     */
    void trackUpdate(String eventName, JSONObject properties, String eventId);
}
