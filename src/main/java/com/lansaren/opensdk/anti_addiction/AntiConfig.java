package com.lansaren.opensdk.anti_addiction;

/**
 * Plain holder for anti-addiction settings; autoLogin starts true, the other fields start unset.
 */
public class AntiConfig {
    // 防沉迷类型
    public int type;
    // 是否静默登录检查
    public boolean autoLogin = true;
    // 防沉迷 APPID
    public String appId;
    // 防沉迷 APP_SECRET
    public String appSecret;
}
