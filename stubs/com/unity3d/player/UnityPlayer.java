package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for Unity's player, which is not rebuilt here: a message to the game is logged under
 * the tag "Unity" as gameObject.method(arg), so a run or a test can read what reached the game.
 */
public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String arg) {
        Log.d("Unity", gameObject + "." + method + "(" + arg + ")");
    }
}
