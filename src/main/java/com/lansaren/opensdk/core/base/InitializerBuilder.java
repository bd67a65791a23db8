/*
 * Ordered collection of start-up steps. Plain adds append and addInitializerFirst prepends.
 * SdkCompatBase copies the list and runs it in this order, applying the debug flag to each step.
 */
package com.lansaren.opensdk.core.base;

import java.util.ArrayList;
import java.util.List;

public class InitializerBuilder {

    /**
     * getInitializerList hands out this live list itself, so changes made through it show here.
     */
    private final List<Initializer> mInitializerList = new ArrayList<>();
    private boolean debugMode;

    protected InitializerBuilder addInitializer(Initializer initializer) {
        mInitializerList.add(initializer);
        return this;
    }

    protected InitializerBuilder addInitializerFirst(Initializer initializer) {
        // For example, [A, B] becomes [T, A, B]. A later prepend goes ahead of T.
        mInitializerList.add(0, initializer);
        return this;
    }

    protected void configThinkData(String appId, String serverUrl) {
        // Every call prepends another ThinkingData step.
        addInitializerFirst(new ThinkDataInitializer(appId, serverUrl));
    }

    public List<Initializer> getInitializerList() {
        return mInitializerList;
    }

    /**
     * Read by SdkCompatBase.init and copied onto each step.
     */
    public boolean isDebugMode() {
        return debugMode;
    }

    public void setDebugMode(boolean enable) {
        this.debugMode = enable;
    }

    /**
     * 初始化配置ThinkData
     */
    public void configThinkData(String appId) {
    }

}
