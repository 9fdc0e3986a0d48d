package com.jalbenor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.facebook.internal.FacebookInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/**
 * The device's part of a start under Robolectric, which grants no permission and creates no
 * provider by itself; and what reached Unity, read from the Unity stand-in's log.
 */
final class Device {
    static AppActivity start() {
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        application.grantPermissions(Manifest.permission.INTERNET);
        // no Play Store here: its review service cannot be bound
        application.declareActionUnbindable("com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE");
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Whether a message holding the part is logged under the tag; SDKs that log from their own
     * threads are given up to five seconds.
     */
    static boolean awaitLog(String tag, String part) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            if (logs(tag).stream().anyMatch(msg -> msg.contains(part))) {
                return true;
            }
            Thread.sleep(100);
            idle();
        }
        return false;
    }

    static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).toList();
    }

    /**
     * Each message that reached Unity, as "callback(arg)".
     */
    static List<String> unityMessages() {
        return logs("Unity").stream().map(msg -> msg.substring("__mtapplication__.".length())).toList();
    }
}
