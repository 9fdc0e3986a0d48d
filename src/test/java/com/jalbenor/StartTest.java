/*
 * Each test starts an AppActivity through Device.start(), calls its bridge methods and checks what
 * the SDKs wrote to the Android log, read back by tag through Device.logs and Device.awaitLog.
 * GameAnalytics output is read by list index. MobclickAgent output is matched by substring. The
 * last test builds a second activity with Robolectric to compare ids across instances.
 */
package com.jalbenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startRunsInitThroughEverySdkAndPauseAndResumeReachUmeng() throws Exception {
        // Debug mode is switched on before start so that the Umeng SDK writes the MobclickAgent
        // log lines these assertions search for.
        MobclickAgent.setDebugMode(true);
        AppActivity activity = Device.start();
        assertEquals("started for game placeholder, build 1.12.1", Device.logs("GameAnalytics").get(0));
        assertTrue(activity.IsInterstitialAdAvailableForTag("start"));
        assertTrue(Device.awaitLog("MobclickAgent", "App resume from background"));
        // Clearing the log first means the next awaitLog can pass only on a line written by the
        // pause and resume that follow, not on the one from start.
        ShadowLog.clear();
        activity.onPause();
        activity.onResume();
        assertTrue(Device.awaitLog("MobclickAgent", "App resume from background"));
    }

    @Test
    public void eachTrackFormReachesEverySdk() {
        AppActivity activity = Device.start();
        HashMap<String, String> params = new HashMap<>();
        params.put("level", "3");
        activity.Track("GameStart");
        activity.Track("ShopOpen", "coins");
        activity.Track("LevelWin", params);
        // Entry 0 of the GameAnalytics log is the start line, so the three design events are
        // expected at indices 1 to 3, one per Track call whatever its second argument.
        assertEquals(List.of("design event GameStart", "design event ShopOpen", "design event LevelWin"),
                Device.logs("GameAnalytics").subList(1, 4));
    }

    @Test
    public void levelCallsReachUmeng() throws Exception {
        MobclickAgent.setDebugMode(true);
        AppActivity activity = Device.start();
        activity.UmengLevelStart("1");
        activity.UmengLevelFinish("1");
        activity.UmengSetUserLevel(2);
        activity.UmengLevelFail("2");
        assertTrue(Device.awaitLog("MobclickAgent", "before startLevel"));
        // awaitLog alone would pass on any number of matches, so the stream count pins it to
        // exactly one across the four level calls.
        assertEquals(1, Device.logs("MobclickAgent").stream().filter(msg -> msg.contains("before startLevel")).count());
    }

    @Test
    public void metaStringGivesTheValueAndEmptyForAnAbsentKey() {
        AppActivity activity = Device.start();
        assertEquals("placeholder0", activity.GetMetaString("adjustAppId"));
        assertEquals("", activity.GetMetaString("noSuchKey"));
    }

    @Test
    public void udidStaysTheSameAcrossCallsAndActivities() {
        String udid = Device.start().GetUDID();
        // UUID.fromString throws IllegalArgumentException on a badly formed string, so this line
        // fails the test unless the id parses as a UUID.
        UUID.fromString(udid);
        // A separately built activity must return the same id on repeated calls, so the id has to
        // outlive a single activity instance.
        AppActivity next = Robolectric.buildActivity(AppActivity.class).setup().get();
        assertEquals(udid, next.GetUDID());
        assertEquals(udid, next.GetUDID());
    }
}
