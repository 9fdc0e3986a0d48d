package com.jalbenor.ads;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * No ad network is part of the project, so the ads here are plain placeholders: a bar at the
 * bottom for the banner, and a full-screen panel, closed by a tap or back, for the interstitial
 * and the rewarded ad. Each full-screen kind is ready again once its panel is closed.
 */
public class AdProxy {
    private Activity activity;
    private TextView banner;
    private boolean interstitialReady;
    private boolean incentivizedReady;

    public void InitAdSdk(Activity activity) {
        this.activity = activity;
        banner = placeholder("Ad", Color.DKGRAY);
        banner.setVisibility(View.GONE);
        activity.addContentView(banner, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 150, Gravity.BOTTOM));
        interstitialReady = true;
        incentivizedReady = true;
    }

    public void ShowBanner() {
        banner.setVisibility(View.VISIBLE);
    }

    public void HideBanner() {
        banner.setVisibility(View.GONE);
    }

    public boolean IsInterstitialAdAvailableForTag(String tag) {
        return interstitialReady;
    }

    public boolean IsIncentivizedAdAvailableForTag(String tag) {
        return incentivizedReady;
    }

    public void ShowInterstitialAdForTag(String tag) {
        if (interstitialReady) {
            interstitialReady = false;
            show(tag, Color.BLUE, () -> interstitialReady = true);
        }
    }

    public void ShowIncentivizedAdForTag(String tag) {
        if (incentivizedReady) {
            incentivizedReady = false;
            show(tag, Color.rgb(0, 100, 0), () -> incentivizedReady = true);
        }
    }

    private void show(String tag, int color, Runnable onClosed) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView panel = placeholder("Ad\n" + tag, color);
        panel.setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(panel);
        dialog.setOnDismissListener(d -> onClosed.run());
        dialog.show();
    }

    private TextView placeholder(String text, int color) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(color);
        view.setGravity(Gravity.CENTER);
        return view;
    }
}
