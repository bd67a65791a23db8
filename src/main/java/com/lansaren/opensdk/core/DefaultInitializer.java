/*
 * Initializer whose only work is starting the event system through EventHelper, which loads
 * CustomEventTarget. It does nothing with permission results.
 */
package com.lansaren.opensdk.core;

import android.app.Activity;
import android.content.Context;

import com.lansaren.opensdk.common.event.EventHelper;
import com.lansaren.opensdk.core.base.Initializer;

public class DefaultInitializer extends Initializer {

    @Override
    public void init(Context context) {
        // 初始化事件系统
        EventHelper.getInstance().init(context);
    }

    @Override
    public void onRequestPermissionsResult(
            Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // no needs
    }

}
