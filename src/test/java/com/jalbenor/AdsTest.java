/*
 * Tests the placeholder ads through the activity's bridge methods. Each test starts a fresh
 * activity with Device.start and reads either the views in its content frame or the latest Dialog
 * that Robolectric recorded. A full-screen panel is closed by a click or by back, and the looper
 * is idled before readiness is checked again.
 */
package com.jalbenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    @Test
    public void bannerShowsThenHides() {
        AppActivity activity = Device.start();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The banner is expected to be the last view added to the content frame, and to stay
        // hidden until ShowBanner is called.
        TextView banner = (TextView) content.getChildAt(content.getChildCount() - 1);
        assertEquals("Ad", banner.getText().toString());
        assertEquals(View.GONE, banner.getVisibility());
        activity.ShowBanner(false, "bottom");
        assertEquals(View.VISIBLE, banner.getVisibility());
        activity.HideBanner();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void interstitialIsNotAvailableWhileShownAndIsAgainOnceClosed() {
        AppActivity activity = Device.start();
        assertTrue(activity.IsStaticInterstitialAdAvailableForTag("level_end"));
        activity.ShowStaticInterstitialAdForTag("level_end");
        Dialog ad = ShadowDialog.getLatestDialog();
        // The dialog's content frame holds the panel as its only child, and the panel's text is
        // "Ad", a newline and the tag.
        TextView panel = (TextView) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Ad\nlevel_end", panel.getText().toString());
        assertFalse(activity.IsInterstitialAdAvailableForTag("level_end"));
        // The static and the plain interstitial share one readiness, so both answer false while
        // the panel is open.
        assertFalse(activity.IsStaticInterstitialAdAvailableForTag("level_end"));
        activity.ShowInterstitialAdForTag("level_end");
        // Showing again while the panel is open must open no new dialog.
        assertSame(ad, ShadowDialog.getLatestDialog());

        panel.performClick();
        // A dialog's dismiss listener runs from a posted message, so readiness comes back only
        // once the main looper is idled.
        Device.idle();
        assertFalse(ad.isShowing());
        assertTrue(activity.IsInterstitialAdAvailableForTag("level_end"));
    }

    @Test
    public void rewardedAdIsReadyApartFromTheInterstitial() {
        AppActivity activity = Device.start();
        activity.ShowIncentivizedAdForTag("revive");
        assertFalse(activity.IsIncentivizedAdAvailableForTag("revive"));
        // The rewarded ad keeps its own readiness, so taking it leaves the interstitial available.
        assertTrue(activity.IsInterstitialAdAvailableForTag("revive"));
        ShadowDialog.getLatestDialog().onBackPressed();
        Device.idle();
        assertTrue(activity.IsIncentivizedAdAvailableForTag("revive"));
    }
}
