package com.jalbenor;

/**
 * The game's side of the bridge: keeps the running activity and sends messages back to Unity.
 */
public class UBridge {
    static BaseActivity activity;

    public static void Start(BaseActivity baseActivity) {
        activity = baseActivity;
    }

    public static void SendUnityMessage(String funcName, String args) {
        BaseActivity.SendMessageToUnity(funcName, args);
    }
}
