/*
 * Exercises the activity's Play features with no Play Store present. Sign-in results are fed
 * straight into onActivityResult, and the leaderboard and achievement screens are read back as the
 * intents the activity starts for result. Purchases are judged by the callbacks found in the Unity
 * log, and the in-app review is judged by the activity's own log.
 */
package com.jalbenor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.bill.PayHelper;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.List;

/**
 * Play Games, Play Billing and Play's in-app review.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {
    @Test
    public void signInResultWithoutAnAccountLeavesBothClientsNullAndLoginStartsTheSignInScreen() {
        AppActivity activity = Device.start();
        // A canceled sign-in that carries no intent must leave both Games clients null, and then
        // neither screen opens anything.
        activity.onActivityResult(AppActivity.RC_SIGN_IN, Activity.RESULT_CANCELED, null);
        assertNull(activity.mLeaderboardsClient);
        assertNull(activity.mAchievementsClient);
        activity.ShowLeaderboard();
        activity.ShowAchievement();
        Device.idle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        activity.Login();
        // Login without a signed-in account must start the sign-in screen under RC_SIGN_IN.
        assertEquals(AppActivity.RC_SIGN_IN, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void signedInPlayerSeesBestScoreAndUnlockedAchievement() {
        AppActivity activity = Device.start();
        activity.onActivityResult(AppActivity.RC_SIGN_IN, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignInClient.EXTRA_ACCOUNT, GoogleSignInAccount.createDefault()));
        // The later, lower score must not replace the best of 30 that the leaderboard screen's
        // extra carries.
        activity.ReportScoreToLeaderboard(30, "best");
        activity.ReportScoreToLeaderboard(20, "best");
        activity.ShowLeaderboard();
        Device.idle();
        IntentForResult leaderboards = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AppActivity.RC_LEADERBOARD_UI, leaderboards.requestCode);
        assertEquals(30, leaderboards.intent.getLongExtra("best", 0));

        activity.ReportAchievement(100, "first_win");
        activity.ShowAchievement();
        Device.idle();
        IntentForResult achievements = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AppActivity.RC_ACHIEVEMENT_UI, achievements.requestCode);
        assertArrayEquals(new String[]{"first_win"}, achievements.intent.getStringArrayExtra("unlocked"));

        // a remembered player signs in again silently, with no sign-in screen
        activity.mLeaderboardsClient = null;
        // Only the leaderboards client is cleared, so Login has to take the silent path; the
        // client is set again and no screen is started.
        activity.Login();
        Device.idle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertNotNull(activity.mLeaderboardsClient);
    }

    @Test
    public void withoutAStorePurchasesFailAndNoProductsAreSynced() {
        AppActivity activity = Device.start();
        // With no store connection, each buy fails at once with callback_failedTransaction for its
        // own id. Syncing products must send nothing to Unity, so only the two failures are
        // logged.
        activity.RequestBuy("gems");
        activity.RequestBuy("vip_subs");
        activity.SyncNetIapProducts("gems#%#vip_subs");
        Device.idle();
        assertEquals(List.of("callback_failedTransaction(gems)", "callback_failedTransaction(vip_subs)"),
                Device.unityMessages());
    }

    @Test
    public void purchaseWhoseSignatureDoesNotVerifyIsRefused() throws Exception {
        AppActivity activity = Device.start();
        PayHelper helper = new PayHelper();
        helper.init(activity, activity.GetMetaString("base64PublicKey"));
        // The expected failure shows that this purchase passes handlePurchase's PURCHASED check
        // and is then refused by verify, because the signature was not made with the key from the
        // meta-data. report sends the failure once for each sku, here gems.
        Purchase purchase = new Purchase("{\"productId\":\"gems\",\"purchaseToken\":\"token\",\"purchaseState\":0}", "c2lnbmF0dXJl");
        helper.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                List.of(purchase));
        Device.idle();
        assertEquals(List.of("callback_failedTransaction(gems)"), Device.unityMessages());
    }

    @Test
    public void rateInGameAsksPlayAndEndsWithoutAStore() throws Exception {
        AppActivity activity = Device.start();
        activity.RateInGame();
        // Device.start made the review service unbindable, so the request ends with this log line.
        // The line may be written from another thread, so awaitLog polls for up to five seconds.
        assertTrue(Device.awaitLog(AppActivity.TAG, "reviewInfo fail"));
    }
}
