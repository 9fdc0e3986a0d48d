package com.jalbenor;

import android.app.Activity;
import android.content.Context;

public class AppUtils {
    /**
     * The application's label, as the launcher shows it.
     */
    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * Ends the app's task.
     */
    public static void QuitApp(Activity activity) {
        activity.finishAndRemoveTask();
    }
}
