package com.jalbenor.libumeng;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import java.util.Map;

/**
 * Umeng's game analytics. The key and channel are read by Umeng from the manifest meta-data
 * UMENG_APPKEY and UMENG_CHANNEL.
 */
public class UmengUtil {
    private static final UmengUtil instance = new UmengUtil();

    public static UmengUtil getInstance() {
        return instance;
    }

    public void Init(Context context) {
        UMGameAgent.init(context);
    }

    public void onPause(Context context) {
        MobclickAgent.onPause(context);
    }

    public void onResume(Context context) {
        MobclickAgent.onResume(context);
    }

    /**
     * params may be null, and then the event is sent alone.
     */
    public void Track(Context context, String eventName, Map<String, String> params) {
        if (params == null) {
            MobclickAgent.onEvent(context, eventName);
        } else {
            MobclickAgent.onEvent(context, eventName, params);
        }
    }

    public void startLevel(String level) {
        UMGameAgent.startLevel(level);
    }

    public void finishLevel(String level) {
        UMGameAgent.finishLevel(level);
    }

    public void failLevel(String level) {
        UMGameAgent.failLevel(level);
    }

    public void setPlayerLevel(int level) {
        UMGameAgent.setPlayerLevel(level);
    }
}
