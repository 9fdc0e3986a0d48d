/*
 * Connects the Unity game's platform calls to Android services: Google Play Games sign-in,
 * leaderboards and achievements, Play Billing through PayHelper, several analytics SDKs, ads
 * through AdProxy, Facebook sharing and the in-app review flow. BaseActivity.onCreate calls Init,
 * which builds the clients and helpers that the ad, tracking, billing and share methods later use.
 * The Play Games clients are set by onConnected after a silent or interactive sign-in and cleared
 * by onDisconnected. Every leaderboard or achievement call checks both the cached account and the
 * matching client before acting. Results go back to Unity as string messages, with product data
 * joined by "#%#" separators.
 */
package com.jalbenor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.appsflyer.AppsFlyerLib;
import com.bill.PayHelper;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.flurry.android.FlurryAgent;
import com.gameanalytics.sdk.GameAnalytics;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.jalbenor.ads.AdProxy;
import com.jalbenor.libumeng.UmengUtil;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppActivity extends BaseActivity {

    static final String TAG = "mtGoogle";

    // Request code used to invoke sign in user interactions.
    static final int RC_SIGN_IN = 9001;

    // Request code used to invoke click achievements view.
    static final int RC_ACHIEVEMENT_UI = 9003;
    // Request code used to invoke click leaderboard view.
    static final int RC_LEADERBOARD_UI = 9004;

    // Client used to sign in with Google APIs
    GoogleSignInClient mGoogleSignInClient = null;

    /**
     * Created in Init; each ad method below only delegates to it, so none of them may run before
     * Init.
     */
    AdProxy adProxy;

    // facebook sdk callback manager
    CallbackManager callbackManager;

    // Clients used to communicate with Google Play Games
    LeaderboardsClient mLeaderboardsClient = null;
    AchievementsClient mAchievementsClient = null;
    /**
     * Facebook app-event logger created in Init and used by all three Track overloads.
     */
    AppEventsLogger logger;

    @Override
    protected void onPause() {
        super.onPause();
        // UmengUtil and Adjust session tracking each get a pause here and a matching resume in
        // onResume, so the two must stay paired.
        UmengUtil.getInstance().onPause(this);
        Adjust.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        UmengUtil.getInstance().onResume(this);
        Adjust.onResume();
    }

    /**
     * Stays null until Init runs; RequestBuy and SyncNetIapProducts check for null and return
     * doing nothing while it is unset.
     */
    private PayHelper mHelper = null;

    @Override
    protected void Init() {
        // Create the client used to sign in to Google services.
        mGoogleSignInClient = GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());

        // billing init
        mHelper = new PayHelper();
        // The key comes from manifest meta-data; if it is absent GetMetaString yields "" or "not
        // found!", and that text is passed on unchanged.
        mHelper.init(this, GetMetaString("base64PublicKey"));


        // appflyer init
        AppsFlyerLib.getInstance().init(GetMetaString("AF_DEV_KEY"), null, getApplicationContext());
        // IMEI and Android ID collection are switched off after init and before startTracking, so
        // tracking starts with these settings already in place.
        AppsFlyerLib.getInstance().setCollectIMEI(false);
        AppsFlyerLib.getInstance().setCollectAndroidID(false);
        AppsFlyerLib.getInstance().startTracking(this.getApplication());

        // umeng init
        UmengUtil.getInstance().Init(this);
        // Logged from Init, so one GameLaunch event is sent each time the activity is created.
        UmengUtil.getInstance().Track(this, "GameLaunch", null);

        // facebook analytics init
        AppEventsLogger.activateApp(this.getApplication());
        logger = AppEventsLogger.newLogger(this);
        // One callback manager serves both share dialogs; onActivityResult feeds it so their
        // callbacks fire.
        callbackManager = CallbackManager.Factory.create();

        // GA event init
        GameAnalytics.configureAutoDetectAppVersion(true);
        // Like the other SDK keys, the GameAnalytics key and secret are read from manifest
        // meta-data.
        GameAnalytics.initializeWithGameKey(this, GetMetaString("ga_appkey"), GetMetaString("ga_appsecret"));

        // flurry init
        new FlurryAgent.Builder()
                .withLogEnabled(true)
                .withCaptureUncaughtExceptions(true)
                .withContinueSessionMillis(10000)
                .withLogLevel(Log.VERBOSE)
                .build(this, GetMetaString("flurryKey"));

        // adjust
        AdjustConfig config = new AdjustConfig(this, GetMetaString("adjustAppId"), AdjustConfig.ENVIRONMENT_PRODUCTION);
        config.setLogLevel(LogLevel.VERBOSE);
        // Adjust starts in the production environment with verbose logging; its onResume and
        // onPause calls above depend on this setup.
        Adjust.onCreate(config);

        // ad init
        adProxy = new AdProxy();
        // Ads are set up last, after every analytics SDK.
        adProxy.InitAdSdk(this);
    }

    boolean isSignedIn() {
        // True whenever Google Sign-In has a cached account; this says nothing about whether the
        // Games clients were built, which is why callers also check those fields for null.
        boolean isSignedIn = (GoogleSignIn.getLastSignedInAccount(this) != null);
        Log.d(TAG, "isSignedIn : " + ((isSignedIn) ? "yes" : "no"));
        return isSignedIn;
    }

    void signInSilently() {
        Log.d(TAG, "signInSilently()");

        // The listener is scoped to this activity; success builds the Games clients through
        // onConnected, while any failure, such as an expired session, clears them through
        // onDisconnected.
        mGoogleSignInClient.silentSignIn().addOnCompleteListener(this,
                new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(Task<GoogleSignInAccount> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "signInSilently(): success");
                            onConnected(task.getResult());
                        } else {
                            Log.d(TAG, "signInSilently(): failure", task.getException());
                            onDisconnected();
                        }
                    }
                });
    }


    void onConnected(GoogleSignInAccount googleSignInAccount) {
        Log.d(TAG, "onConnected(): connected to Google APIs");

        // Both clients are rebuilt from the given account, replacing any earlier ones.
        mLeaderboardsClient = Games.getLeaderboardsClient(this, googleSignInAccount);
        mAchievementsClient = Games.getAchievementsClient(this, googleSignInAccount);
    }

    void onDisconnected() {
        mLeaderboardsClient = null;
        mAchievementsClient = null;

        Log.d(TAG, "onDisconnected !");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only the sign-in result is handled here; getResult throws ApiException for a failed or
        // cancelled sign-in, which clears the clients. Leaderboard and achievement screen results,
        // like any other code, go to the superclass.
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);

            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                onConnected(account);
            } catch (ApiException apiException) {
                onDisconnected();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }

        // Runs for every request code, including sign-in, so Facebook share results always reach
        // their registered callbacks.
        callbackManager.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public boolean IsLeaderboardSupported() {
        // True only when Play services reports SUCCESS; it does not mean the player is signed in.
        return (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS);
    }

    @Override
    public void ShowLeaderboard() {
        // Without a cached account or a leaderboards client this does nothing and tells Unity
        // nothing.
        if (isSignedIn() && mLeaderboardsClient != null) {

            mLeaderboardsClient.getAllLeaderboardsIntent().addOnSuccessListener(
                new OnSuccessListener<Intent>(){

                    @Override
                    public void onSuccess(Intent intent) {
                        Log.d(TAG, "ShowLeaderboard success");
                        // The screen is opened with its own request code, whose result
                        // onActivityResult passes to the superclass.
                        startActivityForResult(intent, RC_LEADERBOARD_UI);
                    }
                }
            ).addOnFailureListener(new OnFailureListener(){
                @Override
                public void onFailure(@NonNull Exception e) {
                    Log.d(TAG, "ShowLeaderboard failure");
                }
            });
        }
    }

    @Override
    public void Login() {
        // A cached account is refreshed silently to rebuild the clients; otherwise the interactive
        // sign-in screen opens and onActivityResult finishes the flow.
        if (isSignedIn()) {
            signInSilently();
        } else {
            startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
        }
    }

    @Override
    public void ReportScoreToLeaderboard(long score, String leaderboardId) {
        if (isSignedIn() && mLeaderboardsClient != null) {

            // The score is submitted without waiting for a result, and no outcome is sent to
            // Unity.
            mLeaderboardsClient.submitScore(leaderboardId, score);

        }
    }

    @Override
    public void ShowAchievement() {
        if (isSignedIn() && mAchievementsClient != null) {
            mAchievementsClient.getAchievementsIntent().addOnSuccessListener(
                new OnSuccessListener<Intent>(){
                    @Override
                    public void onSuccess(Intent intent) {
                        Log.d(TAG, "ShowAchievements success");
                        startActivityForResult(intent, RC_ACHIEVEMENT_UI);
                    }
                }
            ).addOnFailureListener(new OnFailureListener(){
                @Override
                public void onFailure(@NonNull Exception e) {
                    Log.d(TAG, "ShowAchievements failure");
                }
            });
        }
    }

    @Override
    public void ReportAchievement(long percent, String achievementId) {
        if (isSignedIn() && mAchievementsClient != null) {
            mAchievementsClient.unlock(achievementId);
        }
    }

    @Override
    public void ShowBanner(boolean isUp, String position) {
        adProxy.ShowBanner();
    }

    @Override
    public void HideBanner() {
        adProxy.HideBanner();
    }

    @Override
    public void ShowStaticInterstitialAdForTag(String tag) {
        // Static interstitial requests go to the same AdProxy interstitial methods as the plain
        // interstitial calls below, so the two are handled alike.
        adProxy.ShowInterstitialAdForTag(tag);
    }

    @Override
    public boolean IsStaticInterstitialAdAvailableForTag(String tag) {
        return adProxy.IsInterstitialAdAvailableForTag(tag);
    }

    @Override
    public void ShowInterstitialAdForTag(String tag) {
        adProxy.ShowInterstitialAdForTag(tag);
    }

    @Override
    public boolean IsInterstitialAdAvailableForTag(String tag) {
        return adProxy.IsInterstitialAdAvailableForTag(tag);
    }

    @Override
    public void ShowIncentivizedAdForTag(String tag) {
        adProxy.ShowIncentivizedAdForTag(tag);
    }

    @Override
    public boolean IsIncentivizedAdAvailableForTag(String tag) {
        return adProxy.IsIncentivizedAdAvailableForTag(tag);
    }

    @Override
    public void Track(String eventName) {
        // The same event name goes to Flurry, UmengUtil, AppsFlyer, Facebook and GameAnalytics.
        FlurryAgent.logEvent(eventName);
        UmengUtil.getInstance().Track(this, eventName, null);
        AppsFlyerLib.getInstance().trackEvent(this, eventName, null);
        logger.logEvent(eventName);
        GameAnalytics.addDesignEventWithEventId(eventName);
    }

    @Override
    public void Track(String eventName, String param) {
        FlurryAgent.logEvent(eventName);
        UmengUtil.getInstance().Track(this, eventName, null);
        AppsFlyerLib.getInstance().trackEvent(this, eventName, null);
        logger.logEvent(eventName);
        GameAnalytics.addDesignEventWithEventId(eventName);
    }

    @Override
    public void Track(String eventName, HashMap<String, String> params) {
        // params must not be null, because the loop below reads its entries.
        FlurryAgent.logEvent(eventName, params);
        UmengUtil.getInstance().Track(this, eventName, params);

        Map<String, Object> eventValues = new HashMap<>();
        Bundle parameters = new Bundle();
        // Each pair is copied twice: into a Map for AppsFlyer and into a Bundle for the Facebook
        // logger, since those calls take those types. GameAnalytics receives only the name.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            eventValues.put(entry.getKey(), entry.getValue());
            parameters.putString(entry.getKey(), entry.getValue());
        }

        AppsFlyerLib.getInstance().trackEvent(this, eventName, eventValues);

        logger.logEvent(eventName, parameters);
        GameAnalytics.addDesignEventWithEventId(eventName);
    }

    @Override
    public void UmengLevelStart(String level) {
        UmengUtil.getInstance().startLevel(level);
    }

    @Override
    public void UmengLevelFinish(String level) {
        UmengUtil.getInstance().finishLevel(level);
    }

    @Override
    public void UmengLevelFail(String level) {
        UmengUtil.getInstance().failLevel(level);
    }

    @Override
    public void UmengSetUserLevel(int level) {
        UmengUtil.getInstance().setPlayerLevel(level);
    }

    @Override
    public void RequestBuy(String productID) {
        if (mHelper == null){
            return;
        }

        try {
            Log.d(TAG, "launchPurchaseFlow productID: " + productID);
            // money buy
            if (productID.contains("subs")) {
                mHelper.pay(this, productID, "subs");
            } else {
                mHelper.pay(this, productID, "inapp");
            }

        } catch (Exception e) {
            // Only exceptions thrown while starting the purchase are reported from here; a null
            // productID, for example, throws at contains and sends callback_failedTransaction with
            // that ID.
            Log.e(TAG, "RequestBuy: " + e.getMessage());
            SendMessageToUnity("callback_failedTransaction", productID);
        }
    }

    @Override
    public void SyncNetIapProducts(String productIDs) {
        if (mHelper != null) {
            // Owned purchases are queried before product details are requested.
            mHelper.queryPurchases();

            // The incoming list is split on "#%#": "a#%#b#%#" gives [a, b], since split drops
            // trailing empty strings.
            List<String> productids = Arrays.asList(productIDs.split("#%#"));
            mHelper.queryAllSkuDetails(productids, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    Log.d(TAG, "onSkuDetailsResponse: " + billingResult.getResponseCode() + ",debugMsg: " + billingResult.getDebugMessage());
                    // On any code but OK, or a null list, Unity receives no product update.
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || skuDetailsList == null)
                        return;

                    // Each product adds id, price, title and description, each followed by "#%#".
                    // One product gives "gem#%#$0.99#%#Gems#%#Pack#%#", so Unity reads the result
                    // in groups of four fields.
                    StringBuilder szProductIdentifiers = new StringBuilder();
                    for (SkuDetails skuDetails : skuDetailsList) {
                        szProductIdentifiers.append(skuDetails.getSku());
                        szProductIdentifiers.append("#%#");
                        szProductIdentifiers.append(skuDetails.getPrice());
                        szProductIdentifiers.append("#%#");
                        szProductIdentifiers.append(skuDetails.getTitle());
                        szProductIdentifiers.append("#%#");
                        szProductIdentifiers.append(skuDetails.getDescription());
                        szProductIdentifiers.append("#%#");
                    }

                    UBridge.SendUnityMessage("callback_updateProductIdentifiers", szProductIdentifiers.toString());
                    Log.d(TAG, "update product " + szProductIdentifiers.toString());
                }
            });
        }
    }

    @Override
    public boolean IsIapSupported() {
        return true;
    }

    @Override
    public void CheckSubscriptionStatus() {
        return;
    }

    @Override
    public void FBShareImage(String quote, String inFilePath) {
        // The path becomes a file URI for the photo, and quote is used as its hashtag.
        File file = new File(inFilePath);
        Uri uri = Uri.fromFile(file);

        SharePhoto photo = new SharePhoto.Builder()
            .setImageUrl(uri)
            .build();
        SharePhotoContent content = new SharePhotoContent.Builder()
            .addPhoto(photo)
            .setShareHashtag(new ShareHashtag.Builder().setHashtag(quote).build())
            .build();
        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
        // Unity gets callback_fbShareResult with "1" on success, "3" on cancel and "2" on error;
        // FBShareText uses the same codes.
        shareDialog.registerCallback(
            callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    SendMessageToUnity("callback_fbShareResult", "1");
                }

                @Override
                public void onCancel() {
                    SendMessageToUnity("callback_fbShareResult", "3");
                }

                @Override
                public void onError(FacebookException error) {
                    SendMessageToUnity("callback_fbShareResult", "2");
                }
            });
    }

    @Override
    public void FBShareText(String quote, String inFilePath) {
        // The shared link is the app_rate_url resource; the second parameter, inFilePath, supplies
        // the hashtag here, and quote supplies the text.
        String url = getString(R.string.app_rate_url);
        ShareLinkContent shareContent = new ShareLinkContent.Builder()
            .setContentUrl(Uri.parse(url))
            .setShareHashtag(new ShareHashtag.Builder().setHashtag(inFilePath).build())
            .setQuote(quote)
            .build();
        ShareDialog shareDialog = new ShareDialog(this);

        shareDialog.show(shareContent, ShareDialog.Mode.AUTOMATIC);
        shareDialog.registerCallback(
            callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    SendMessageToUnity("callback_fbShareResult", "1");
                }

                @Override
                public void onCancel() {
                    SendMessageToUnity("callback_fbShareResult", "3");
                }

                @Override
                public void onError(FacebookException error) {
                    SendMessageToUnity("callback_fbShareResult", "2");
                }
            });
    }

    @Override
    public String GetChannel() {
        return "android_googleplay";
    }

    @Override
    public void RateInGame() {
        Log.d(TAG, "InitReview");
        // Two steps: a review request, then launchReviewFlow only if the request succeeded. Every
        // outcome is only logged and nothing is sent to Unity, and completion does not show
        // whether a dialog appeared.
        ReviewManager manager = ReviewManagerFactory.create(this);

        com.google.android.play.core.tasks.Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()){
                ReviewInfo reviewInfo = task.getResult();
                com.google.android.play.core.tasks.Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
                flow.addOnCompleteListener(task2 -> {
                    Log.d(TAG, "RateInGame complete:"+task2.isSuccessful());
                });
                flow.addOnFailureListener(e->{
                    Log.d(TAG, "RateInGame fail:"+e);
                });
                flow.addOnSuccessListener(aVoid -> {
                    Log.d(TAG, "RateInGame Success:"+aVoid);
                });
            }else {
                Log.d(TAG, "reviewInfo fail"+task.getException());
            }
        });
    }

    @Override
    public boolean CanRateInGame() {
        return true;
    }

}
