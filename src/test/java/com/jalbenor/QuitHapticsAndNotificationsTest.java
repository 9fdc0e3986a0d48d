/*
 * Tests quitting, vibration and local notifications. Each test starts an activity through
 * Device.start and inspects what the system shadows recorded: the latest dialog, the vibrator, the
 * activities started and the alarms scheduled. Notification tests depend on call order: nothing is
 * scheduled before RegisterLocalNotification. Ids count up from 1 and return to 1 only after
 * ClearAllLocalNotifications.
 */
package com.jalbenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Vibrator;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVibrator;

import java.util.List;

/**
 * Quit, haptics and local notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class QuitHapticsAndNotificationsTest {
    @Test
    public void quitAppQuitsOnConfirmAndNotOnCancel() {
        AppActivity activity = Device.start();
        // QuitApp asks before quitting, and the latest dialog is taken as its confirm box;
        // canceling must leave the activity running.
        activity.QuitApp();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Device.idle();
        assertFalse(activity.isFinishing());
        activity.QuitApp();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        assertTrue(activity.isFinishing());
    }

    /**
     * Reads the effect of the last vibration, which ShadowVibrator keeps to its subclasses.
     */
    static class LastVibration extends ShadowVibrator {
        static String effect() {
            return vibrationEffectSegments.toString();
        }
    }

    @Test
    public void tapticImpactVibrates20MsAtTheAmplitudeOfEachStyle() {
        AppActivity activity = Device.start();
        // Style n is expected at amplitudes[n] out of 255, and the effect string writes it as a
        // fraction. Style 2 gives 255 / 255f = 1.0, matched as "amplitude=1.0,"; the comma keeps a
        // longer number from matching.
        int[] amplitudes = {50, 150, 255};
        for (int style = 0; style < amplitudes.length; style++) {
            activity.TapticImpact(style);
            // Every style vibrates for the same 20 ms; only the amplitude changes.
            assertEquals(20, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
            assertTrue(LastVibration.effect().contains("amplitude=" + amplitudes[style] / 255f + ","));
        }
    }

    @Test
    public void registerOpensTheSettingsOnlyTheFirstTimeNotificationsAreOff() {
        AppActivity activity = Device.start();
        shadowOf(activity.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        // With notifications off, the first registration sends the player to this app's
        // notification settings.
        activity.RegisterLocalNotification();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // A second registration must start nothing, even though notifications are still off.
        activity.RegisterLocalNotification();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void notificationsAreScheduledFromId1AndClearedBackToIt() {
        AppActivity activity = Device.start();
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        // Before registration nothing is scheduled, and no id is used up either, since the first
        // registered notification still gets id 1.
        activity.AddLocalNotification("ignored", 1);
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        activity.RegisterLocalNotification();
        // The trigger is the time of the call plus the delay in seconds, so 2.7 seconds gives 2700
        // ms. Reading the clock before and after the call allows for the time that passes during
        // it.
        long before = System.currentTimeMillis();
        activity.AddLocalNotification("Your lives are full", 2.7f);
        long after = System.currentTimeMillis();
        activity.AddLocalNotification("Come back", 60);
        List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(2, scheduled.size());
        Intent first = shadowOf(scheduled.get(0).operation).getSavedIntent();
        long setAt = scheduled.get(0).getTriggerAtMs() - 2700;
        assertTrue(before <= setAt && setAt <= after);
        assertEquals(1, first.getIntExtra("id", 0));
        assertEquals("Arcade Game", first.getStringExtra("title"));
        assertEquals("Your lives are full", first.getStringExtra("text"));
        assertEquals(2, shadowOf(scheduled.get(1).operation).getSavedIntent().getIntExtra("id", 0));

        activity.ClearAllLocalNotifications();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // Clearing cancels every alarm and resets the count, so the next notification is id 1
        // again.
        activity.AddLocalNotification("Come back", 60);
        assertEquals(1, shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent().getIntExtra("id", 0));
    }

    @Test
    public void aRelaunchKeepsTheIdsSoClearingCancelsEarlierOnesAndNoneIsReused() {
        AppActivity first = Device.start();
        first.RegisterLocalNotification();
        first.AddLocalNotification("Your lives are full", 60);
        // A second activity in the same test application plays the part of a relaunch.
        AppActivity relaunched = Device.start();
        relaunched.RegisterLocalNotification();
        relaunched.AddLocalNotification("Come back", 60);
        ShadowAlarmManager alarms = shadowOf(relaunched.getSystemService(AlarmManager.class));
        // Two alarms mean the relaunch's notification replaced none of the first. The clear from
        // the relaunched activity must also cancel the alarm the first activity set.
        assertEquals(2, alarms.getScheduledAlarms().size());
        relaunched.ClearAllLocalNotifications();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
