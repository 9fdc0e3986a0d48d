/*
 * Tests sharing, rating and email. Facebook shares are checked by answering the dialog activity
 * that the activity starts for result: finishDialog feeds a result or an error back through
 * onActivityResult and returns the parameters the dialog was opened with. Each outcome reaches
 * Unity as callback_fbShareResult with a code. The other tests read the intent the activity
 * started, either directly or inside a chooser's EXTRA_INTENT.
 */
package com.jalbenor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * This extra of the dialog intent carries the call's bridge arguments, and finishDialog puts
     * errors inside it.
     */
    static final String BRIDGE_ARGS = "com.facebook.platform.protocol.BRIDGE_ARGS";

    @Test
    public void facebookSharesOpenTheDialogWithTheContentAndReportItsResult() throws Exception {
        AppActivity activity = Device.start();
        activity.FBShareText("Beat my score", "#arcade");
        Bundle params = finishDialog(activity, "com.facebook.platform.protocol.RESULT_ARGS", new Bundle());
        assertEquals("Beat my score", params.getString("quote"));
        assertEquals("#arcade", params.getString("hashtag"));
        // The shared link is expected to be the app's rate URL from the string resources.
        assertEquals(activity.getString(R.string.app_rate_url), params.getString("link"));

        // a photo is shared through the web dialog only for a player logged in to Facebook
        AccessToken.setCurrentAccessToken(new AccessToken("token", "1234567890", "player", null, null, null, null, null, null, null));
        File image = new File(activity.getFilesDir(), "shot.png");
        image.createNewFile();
        activity.FBShareImage("#arcade", image.getPath());
        Bundle cancel = new Bundle();
        cancel.putString("error_type", "UserCanceled");
        // An error_type of UserCanceled answers the dialog as a cancel, which is expected to be
        // reported as 3.
        params = finishDialog(activity, "error", cancel);
        assertArrayEquals(new String[]{Uri.fromFile(image).toString()}, params.getStringArray("media"));

        activity.FBShareText("Beat my score", "#arcade");
        Bundle error = new Bundle();
        error.putString("error_description", "no network");
        finishDialog(activity, "error", error);
        // Codes arrive in the order of the shares: 1 for the completed text share, 3 for the
        // canceled photo and 2 for the share that failed with an error description.
        assertEquals(List.of("callback_fbShareResult(1)", "callback_fbShareResult(3)", "callback_fbShareResult(2)"),
                Device.unityMessages());
    }

    /**
     * Answers the open Facebook dialog as its activity does, with a result or an error bundle, and
     * gives the parameters the dialog was opened with.
     */
    private static Bundle finishDialog(AppActivity activity, String key, Bundle value) {
        IntentForResult dialog = shadowOf(activity).getNextStartedActivityForResult();
        // The answer starts from a copy of the launching intent's extras, so the bridge args the
        // activity sent come back unchanged.
        Intent result = new Intent().putExtras(dialog.intent);
        if (key.equals("error")) {
            // An error goes inside the copied bridge args. A result goes in as a top-level extra
            // under the key it is given.
            result.getBundleExtra(BRIDGE_ARGS).putBundle(key, value);
        } else {
            result.putExtra(key, value);
        }
        activity.onActivityResult(dialog.requestCode, Activity.RESULT_OK, result);
        // The share content is read from the params inside the method args of the intent that
        // opened the dialog.
        return dialog.intent.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getBundle("params");
    }

    @Test
    public void rateByUrlOpensTheRatePage() {
        AppActivity activity = Device.start();
        activity.RateByUrl();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(activity.getString(R.string.app_rate_url), view.getDataString());
    }

    @Test
    public void shareOpensAChooserWithAContentUriForTheFile() {
        AppActivity activity = Device.start();
        // The file is never created here; the expected URI is built from the provider's authority
        // and the files path alone.
        activity.Share(new File(activity.getFilesDir(), "shot.png").getPath());
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Share hands out a content URI rather than a file URI.
        assertEquals(Uri.parse("content://com.example.arcadegame.fileprovider/files/shot.png"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void sendEmailOpensAChooserWithReceiverSubjectAndText() {
        AppActivity activity = Device.start();
        activity.SendEmail("Help", "support@example.com", "It crashed");
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The receiver is given as a one-element array, as EXTRA_EMAIL takes addresses.
        assertArrayEquals(new String[]{"support@example.com"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Help", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("It crashed", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
