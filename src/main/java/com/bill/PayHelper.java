package com.bill;

import android.app.Activity;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.jalbenor.BaseActivity;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Play Billing for the bridge. Every purchase the store hands back is checked against the app's
 * public key before it is consumed (inapp) or acknowledged (subs) and reported to Unity as
 * callback_completeTransaction; a failed flow or a refused purchase is reported as
 * callback_failedTransaction.
 */
public class PayHelper implements PurchasesUpdatedListener {
    static final String TAG = "PayHelper";

    private BillingClient billingClient;
    private String base64PublicKey;
    // the product and type of the purchase flow last launched
    private String payingProductId;
    private String payingType;

    public void init(Activity activity, String base64PublicKey) {
        this.base64PublicKey = base64PublicKey;
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d(TAG, "onBillingSetupFinished: " + billingResult.getResponseCode());
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d(TAG, "onBillingServiceDisconnected");
            }
        });
    }

    /**
     * A product the store does not find, or a client that is not connected, fails at once; a
     * launch that fails reaches onPurchasesUpdated.
     */
    public void pay(Activity activity, String productId, String type) {
        payingProductId = productId;
        payingType = type;
        billingClient.querySkuDetailsAsync(skuDetailsParams(List.of(productId), type), (billingResult, skuDetailsList) -> {
            if (skuDetailsList == null || skuDetailsList.isEmpty()) {
                BaseActivity.SendMessageToUnity("callback_failedTransaction", productId);
                return;
            }
            billingClient.launchBillingFlow(activity,
                    BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(0)).build());
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        Log.d(TAG, "onPurchasesUpdated: " + billingResult.getResponseCode());
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            BaseActivity.SendMessageToUnity("callback_failedTransaction", payingProductId);
            return;
        }
        for (Purchase purchase : purchases) {
            handlePurchase(purchase, payingType);
        }
    }

    /**
     * Owned purchases go through the same handling, so one the game never heard about completes.
     */
    public void queryPurchases() {
        for (String type : new String[]{BillingClient.SkuType.INAPP, BillingClient.SkuType.SUBS}) {
            billingClient.queryPurchasesAsync(type, (billingResult, purchases) -> {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase, type);
                }
            });
        }
    }

    /**
     * Asks for the ids as inapp and as subs products, and answers once with the products of both.
     */
    public void queryAllSkuDetails(List<String> productIds, SkuDetailsResponseListener listener) {
        billingClient.querySkuDetailsAsync(skuDetailsParams(productIds, BillingClient.SkuType.INAPP), (inappResult, inappList) ->
                billingClient.querySkuDetailsAsync(skuDetailsParams(productIds, BillingClient.SkuType.SUBS), (subsResult, subsList) -> {
                    List<SkuDetails> all = new ArrayList<>();
                    if (inappList != null) {
                        all.addAll(inappList);
                    }
                    if (subsList != null) {
                        all.addAll(subsList);
                    }
                    boolean inappOk = inappResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
                    listener.onSkuDetailsResponse(inappOk ? inappResult : subsResult, all);
                }));
    }

    private static SkuDetailsParams skuDetailsParams(List<String> productIds, String type) {
        return SkuDetailsParams.newBuilder().setSkusList(productIds).setType(type).build();
    }

    /**
     * A pending purchase waits for the store; a purchased one whose signature does not verify is
     * refused.
     */
    private void handlePurchase(Purchase purchase, String type) {
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return;
        }
        String token = purchase.getPurchaseToken();
        if (!verify(purchase.getOriginalJson(), purchase.getSignature())) {
            Log.e(TAG, "purchase signature does not verify: " + purchase.getOrderId());
            report(purchase, "callback_failedTransaction");
        } else if (!BillingClient.SkuType.SUBS.equals(type)) {
            billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(token).build(),
                    (billingResult, purchaseToken) -> completeWhenOk(purchase, billingResult));
        } else if (purchase.isAcknowledged()) {
            report(purchase, "callback_completeTransaction");
        } else {
            billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build(),
                    billingResult -> completeWhenOk(purchase, billingResult));
        }
    }

    /**
     * A purchase the store did not consume or acknowledge stays owned, and queryPurchases hands it
     * on again.
     */
    private static void completeWhenOk(Purchase purchase, BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            report(purchase, "callback_completeTransaction");
        } else {
            Log.e(TAG, "consume or acknowledge: " + billingResult.getResponseCode());
        }
    }

    private static void report(Purchase purchase, String callback) {
        for (String sku : purchase.getSkus()) {
            BaseActivity.SendMessageToUnity(callback, sku);
        }
    }

    /**
     * RSA, SHA1withRSA over the purchase's original JSON, against base64PublicKey.
     */
    private boolean verify(String signedData, String signature) {
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT))));
            verifier.update(signedData.getBytes());
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(TAG, "verify: " + e);
            return false;
        }
    }
}
