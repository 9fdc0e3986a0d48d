/*
 * Notifications are scheduled through AlarmManager and posted by the receiver's onReceive when the
 * alarm fires. Only the id, title, text, small icon and channel reach the posted notification.
 * Ticker, badge, data, color, repeatMs, largeIcon, importance and group are accepted and then
 * ignored, so each alarm fires once. The channel is always created at default importance.
 */
package com.unity.unitynotification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

/**
 * Stand-in for Unity's notification plug-in, which is not rebuilt here. It does the work on
 * Android: a notification is scheduled with AlarmManager, and this receiver, declared in the
 * manifest, posts it when the alarm goes off. Parameters it has no use for keep the call's shape.
 */
public class UnityNotificationManager extends BroadcastReceiver {
    public static boolean isNotificationEnabled(Context context) {
        return context.getSystemService(NotificationManager.class).areNotificationsEnabled();
    }

    public static void toNotificationSetting(Context context) {
        context.startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName()));
    }

    public static void SetNotification(int id, long delayMs, String title, String text, String ticker,
            int badge, String data, int color, int repeatMs, String smallIcon, String largeIcon,
            int importance, String packageName, String channel, String group) {
        Context context = UnityPlayer.currentActivity;
        Intent intent = new Intent(context, UnityNotificationManager.class)
                .putExtra("id", id)
                .putExtra("title", title)
                .putExtra("text", text)
                .putExtra("icon", context.getResources().getIdentifier(smallIcon, "drawable", packageName))
                .putExtra("channel", channel);
        context.getSystemService(AlarmManager.class).set(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + delayMs, pending(context, id, intent));
    }

    public static void CancelPendingNotification(int id) {
        Context context = UnityPlayer.currentActivity;
        context.getSystemService(AlarmManager.class).cancel(
                pending(context, id, new Intent(context, UnityNotificationManager.class)));
    }

    public static void ClearShowingNotifications() {
        UnityPlayer.currentActivity.getSystemService(NotificationManager.class).cancelAll();
    }

    private static PendingIntent pending(Context context, int id, Intent intent) {
        return PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        String channel = intent.getStringExtra("channel");
        manager.createNotificationChannel(new NotificationChannel(channel, channel, NotificationManager.IMPORTANCE_DEFAULT));
        manager.notify(intent.getIntExtra("id", 0), new Notification.Builder(context, channel)
                .setContentTitle(intent.getStringExtra("title"))
                .setContentText(intent.getStringExtra("text"))
                .setSmallIcon(intent.getIntExtra("icon", 0))
                .build());
    }
}
