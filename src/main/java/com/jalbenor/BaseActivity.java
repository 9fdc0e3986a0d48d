/*
 * Abstract Unity activity base defining the calls the game makes into Android: optional features
 * default to no-ops or false, and store-specific behaviour comes from abstract hooks a subclass
 * fills in. onCreate runs UBridge.Start and then the subclass Init each time the activity is
 * created. It also implements shared helpers directly: a quit dialog, a store link, image and
 * email sharing, vibration, manifest meta-data reads, a stored device identifier and local
 * notifications. Notification ids live in the "data" preferences so later launches keep numbering
 * and can cancel them.
 */
package com.jalbenor;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.unity.unitynotification.UnityNotificationManager;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

public abstract class BaseActivity extends UnityPlayerActivity {
    public static void SendMessageToUnity(String funcName, String args){
        // Unity delivers this to the GameObject named "__mtapplication__", calling method funcName
        // with the single string argument.
        UnityPlayer.UnitySendMessage("__mtapplication__", funcName, args);
    }

    /**
     * Cache for GetUDID; null until its first call.
     */
    String identity = null;
    /**
     * Stays false until RegisterLocalNotification runs; until then AddLocalNotification and
     * ClearAllLocalNotifications do nothing.
     */
    boolean isEnableNotification = false;
    // last id handed out to a local notification, kept in the "data" prefs across launches
    int id = 0;
    /**
     * Called from onCreate after super.onCreate and UBridge.Start; subclasses create their SDK
     * clients here.
     */
    protected abstract void Init();
    public abstract void Login();
    public void ReportScoreToLeaderboard(
            long score, String leaderboardIdentifier){}
    public void ReportAchievement(
            long percentComplete, String achievementIdentifier){}

    public void ShowLeaderboard(){}
    public void ShowAchievement(){}
    public void ShowGifAds(int x, int y, int angle, float scale){}

    public abstract void ShowBanner(boolean isUp, String position);
    public abstract void HideBanner();

    public abstract void ShowStaticInterstitialAdForTag(String tag);
    public abstract boolean IsStaticInterstitialAdAvailableForTag(String tag);

    public abstract void ShowInterstitialAdForTag(String tag);
    public abstract boolean IsInterstitialAdAvailableForTag(String tag);

    public abstract void ShowIncentivizedAdForTag(String tag);
    public abstract boolean IsIncentivizedAdAvailableForTag(String tag);

    public abstract void Track(String event);
    public abstract void Track(String event, String param);
    public abstract void Track(String event, HashMap<String, String> params);

	public void ReYunTrackEvent(String eventName){}
    public void UmengLevelStart(String levelId){}
    public void UmengLevelFinish(String levelId){}
    public void UmengLevelFail(String levelId){}

    public void UmengLevelFinish(String levelId, int score){}
    public void UmengLevelFail(String levelId, int score){}

    public void UmengSetUserLevel(int userLevel){}
    public void MoreGameClick(){}
    public void SyncNetIapProducts(String productIDs){}
    public void CheckSubscriptionStatus(){}
    public boolean IsIapSupported(){
        return false;
    }
    public void RateInGame(){}
    public boolean CanRateInGame(){
        return false;
    }
    public void FBShareImage(String quote, String inFilePath){}
    public void FBShareText(String quote, String inFilePath){}
    public abstract String GetChannel();
    public boolean IsLeaderboardSupported(){
        return false;
    }

    public void HideGifAds(){}

    public void RequestBuy(String productID) {
		//模拟购买，收到支付成功消息
		SendMessageToUnity("callback_completeTransaction", productID);
    }

    public void QuitApp(){
        ActivityManager activityManager = (ActivityManager) getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getAppTasks();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.mt_title_message));
        builder.setMessage(getString(R.string.mt_title_quit));

        // The cancel button has no listener, so it only dismisses the dialog; only the confirm
        // button reaches AppUtils.QuitApp.
        builder.setNegativeButton(getString(R.string.mt_title_cancel), null);

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    AppUtils.QuitApp(BaseActivity.this);
                }
            }
        };
        builder.setPositiveButton(getString(R.string.mt_title_confirm), listener);
        builder.show();
    }

    public void RateByUrl(){
        // Opens the app_rate_url resource with any app that handles ACTION_VIEW; startActivity
        // throws if none exists.
        Uri uri = Uri.parse(getString(R.string.app_rate_url));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    public void Share(String image){
        Intent shareInt = new Intent();
        shareInt.setAction(Intent.ACTION_SEND);
        Uri contentUri;
        // A content URI is used only when both the target SDK and the device are N or newer, where
        // handing out a file URI throws FileUriExposedException. The read grant lets the receiving
        // app open it.
        if(getApplicationInfo().targetSdkVersion>=Build.VERSION_CODES.N&&Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            shareInt.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            contentUri = FileProvider.getUriForFile(BaseActivity.this, "com.example.arcadegame.fileprovider", new File(image));
        }else {
            contentUri = Uri.fromFile(new File(image));
        }
        shareInt.putExtra(Intent.EXTRA_STREAM, contentUri);
        shareInt.setType("image/*");
        shareInt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Intent chooserInt  = Intent.createChooser(shareInt, getString(R.string.mt_title_share));
        startActivity(chooserInt);
    }

    public void SendEmail(String subject, String receiver, String content){
        Intent intent=new Intent(android.content.Intent.ACTION_SEND);
        // EXTRA_EMAIL takes a String array, so the single receiver is wrapped in one.
        intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{receiver});
        intent.putExtra(android.content.Intent.EXTRA_TEXT, content);
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        intent.setType("text/plain");
        startActivity(Intent.createChooser(intent, getString(R.string.mt_title_mail)));
    }

    public void ShowAntiAddction(){}
    public boolean IsNeedShowAntiAddiction(){
        return false;
    }
    public void ShowPrivacy(int userIndex){}
    public boolean IsNeedShowPrivacy(){
        return false;
    }
    public void ShowLogout(){}
    public boolean IsNeedShowLogout(){
        return false;
    }
    public boolean IsNeedShowFeedBack(){
        return false;
    }

    public boolean IsNeedShowMoreGame(){
        return false;
    }

    public void TapticImpact(int feedbackStyle) {
        // UIImpactFeedbackStyleLight 0
        // UIImpactFeedbackStyleMedium 1
        // UIImpactFeedbackStyleHeavy 2
        int amplitude = feedbackStyle == 0 ? 50
                : feedbackStyle == 1 ? 150
                : feedbackStyle == 2 ? 255
                : VibrationEffect.DEFAULT_AMPLITUDE;
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (!vibrator.hasVibrator()) {
            return;
        }
        // Before O there is no amplitude setting, so older devices get a 20 ms pulse at default
        // strength whatever the style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(20, amplitude));
        } else {
            vibrator.vibrate(20);
        }
    }

    public String GetMetaString(String name){
        try {
            PackageManager packageManager = getPackageManager();
            ApplicationInfo info = packageManager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // Non-string meta-data is returned as its toString text, so an integer comes back as
            // its digits. An absent key gives "", and any exception, such as a manifest with no
            // meta-data block, gives "not found!".
            Object value = info.metaData.get(name);
            if(value != null){
                return value.toString();
            }
            return "";
        } catch (Exception e) {
            return "not found!";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UBridge.Start(this);
        Init();
    }

    public void RegisterLocalNotification() {
        isEnableNotification = true;
        SharedPreferences settings = getSharedPreferences("data", Context.MODE_PRIVATE);
        boolean isFirst = settings.getBoolean("isFirst", true);
        id = settings.getInt("notificationId", 0);

        boolean isNotificationEnabled = UnityNotificationManager.isNotificationEnabled(this);
        // isFirst is cleared only when the settings screen is opened. If notifications were on at
        // first launch it stays true, and a later launch with them off still opens settings once.
        if (!isNotificationEnabled && isFirst) {
            SharedPreferences.Editor editor = getSharedPreferences("data", Context.MODE_PRIVATE).edit();
            editor.putBoolean("isFirst", false);
            editor.apply();
            UnityNotificationManager.toNotificationSetting(this);
        }
    }

    /**
     * The delay is in seconds, fractions kept: 2.7 becomes 2700 ms. IDs are handed out from 1
     * upward.
     */
    public void AddLocalNotification(String text, float infer) {
        if (isEnableNotification) {
            boolean isNotificationEnabled = UnityNotificationManager.isNotificationEnabled(this);
            if (isNotificationEnabled) {
                Log.d("BaseActivity", "AddLocalNotification");
                // Needs RegisterLocalNotification first. The id is pre-incremented and then saved,
                // so a restart continues numbering rather than reusing ids.
                UnityNotificationManager.SetNotification(++id, (long)(infer * 1000), AppUtils.getAppName(this), text, "ticker", 0, null, 0, 0, "app_icon", "app_icon", -1, getApplicationContext().getPackageName(), "default",null);
                getSharedPreferences("data", Context.MODE_PRIVATE).edit().putInt("notificationId", id).apply();
            }
        }
    }

    public void ClearAllLocalNotifications() {
        if (isEnableNotification) {
            UnityNotificationManager.ClearShowingNotifications();
            // Cancels every id from 0 up to the last one handed out: with id 3 it cancels 0, 1, 2
            // and 3. Resetting to 0 and saving it makes the next notification 1 again.
            for (int i = 0; i <= id; i++) {
                UnityNotificationManager.CancelPendingNotification(i);
            }
            id = 0;
            getSharedPreferences("data", Context.MODE_PRIVATE).edit().putInt("notificationId", id).apply();
            Log.d("BaseActivity", "ClearAllLocalNotifications");
        }
    }

    public String GetUDID(){
        // The first call reads the stored value and, if none exists, saves a new random UUID under
        // "_mtudid_". Later calls return the cached string, so the identifier stays fixed while
        // the preferences last.
        if (identity == null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            identity = prefs.getString("_mtudid_", null);
            if (identity == null) {
                identity = UUID.randomUUID().toString();

                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("_mtudid_", identity);
                editor.apply();
            }
        }
        return identity;
    }
}
