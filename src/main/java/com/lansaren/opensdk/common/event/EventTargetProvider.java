/*
 * Declares where plain analytics events and user properties are sent. An event can carry no
 * parameters, a JSON string of parameters, or a parameter map.
 */
package com.lansaren.opensdk.common.event;

import java.util.Map;

/**
 * Where plain analytics events and user properties go.
 */
public interface EventTargetProvider {

    void addUserProperty(String key, String value);

    void logEvent(String eventName);

    /**
     * jsonStr is a JSON object of parameters, or null for none.
     */
    void logEventWithJsonParams(String eventName, String jsonStr);

    /**
     * The same event, with parameters passed as a map instead of as JSON text.
     */
    void logEventWithParamsMap(String eventName, Map<String, Object> params);
}
