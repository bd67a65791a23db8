/*
 * Static Android helpers that read manifest meta-data, find a process name by its pid, load a raw
 * resource as text and convert dp to px. Each one reads from the Context it is given and keeps no
 * state between calls.
 */
package com.lansaren.opensdk.common.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.List;

public class SdkUtils {

    /**
     * 获取 meta-data 的值
     */
    public static String getMetaData(Context context, String key) {
        // Any failure, such as an absent meta-data bundle or a package lookup error, is caught and
        // yields an empty string. A key that is missing from an existing bundle, or that holds a
        // non-string value, returns null instead.
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return ai.metaData.getString(key);
        } catch (Exception e) {
            LogUtil.e("SdkUtils", "meta-data not found");
            return "";
        }
    }

    /**
     * Returns null when the system gives no process list or when no entry matches the pid.
     */
    public static String getProcessName(Context cxt, int pid) {
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }

    /**
     * 读取资源文件
     */
    public static String readRawString(Context context, int id) {
        InputStream is = null;
        try {
            is = context.getResources().openRawResource(id);
            // The buffer is sized from available(), which is taken as the whole resource length,
            // and filled by as many reads as the stream needs. The bytes are decoded with the
            // platform default charset.
            byte[] buffer = new byte[is.available()];
            new DataInputStream(is).readFully(buffer);
            return new String(buffer);
        } catch (Exception e) {
            // On a read failure the error is logged, the stream is closed in finally, and the
            // method falls through to return an empty string.
            LogUtil.e("readString error", e);
        } finally {
            try {
                if (is != null) is.close();
            } catch (Exception e) {
                LogUtil.e("readString close in error", e);
            }
        }
        return "";
    }


    /**
     * dp转化px
     *
     * @param dpValue 需要转化的dp
     * @return 对应的px值
     */
    public static int dp2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds half up for positive values: with density 2.75,
        // 10dp gives 27.5 + 0.5 = 28.0, which becomes 28.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
