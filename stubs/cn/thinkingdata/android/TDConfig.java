// Stand-in for ThinkingData's TDConfig: an app id, its receiver URL and the mode; one per app id.
package cn.thinkingdata.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class TDConfig {
    private static final Map<String, TDConfig> INSTANCES = new HashMap<>();

    public enum ModeEnum {
        NORMAL, DEBUG
    }

    final String appId;
    final String serverUrl;
    private ModeEnum mode = ModeEnum.NORMAL;

    private TDConfig(String appId, String serverUrl) {
        this.appId = appId;
        this.serverUrl = serverUrl;
    }

    /**
     * Unlike ThinkingData, whose config keeps and uses the context, this stub ignores it.
     */
    public static TDConfig getInstance(Context context, String appId, String serverUrl) {
        TDConfig config = INSTANCES.get(appId);
        if (config == null) {
            config = new TDConfig(appId, serverUrl);
            INSTANCES.put(appId, config);
        }
        return config;
    }

    public void setMode(ModeEnum mode) {
        this.mode = mode;
    }

    public ModeEnum getMode() {
        return mode;
    }
}
