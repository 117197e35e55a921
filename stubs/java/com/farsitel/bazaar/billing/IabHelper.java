package com.farsitel.bazaar.billing;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for Cafe Bazaar in-app billing (a store service that is not rebuilt). It charges
 * nobody: every purchase flow answers unpaid, unless a test queued a paid answer for that SKU with
 * answerPaidForTest.
 */
public final class IabHelper {

    public interface OnIabPurchaseFinishedListener {
        /**
         * purchase is null when nothing was paid.
         */
        void onIabPurchaseFinished(boolean paid, Purchase purchase);
    }

    public static final class Purchase {
        public final String orderId, packageName, sku, purchaseToken;
        public final long purchaseTime;
        public final int purchaseState = 0;
        public String developerPayload;

        public Purchase(String orderId, String packageName, String sku, String purchaseToken, long purchaseTime) {
            this.orderId = orderId;
            this.packageName = packageName;
            this.sku = sku;
            this.purchaseToken = purchaseToken;
            this.purchaseTime = purchaseTime;
        }
    }

    private static Purchase testAnswer;

    /**
     * For tests only: the next purchase flow for purchase.sku answers paid with it.
     */
    public static void answerPaidForTest(Purchase purchase) {
        testAnswer = purchase;
    }

    private final OnIabPurchaseFinishedListener listener;

    /**
     * Context and publicKey are ignored here, while Bazaar's helper keeps the key to check
     * purchase signatures.
     */
    public IabHelper(Context context, String publicKey, OnIabPurchaseFinishedListener listener) {
        this.listener = listener;
    }

    /**
     * Answers at once here; Bazaar's helper opens the store and answers from handleActivityResult.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, String extraData) {
        Purchase answer = testAnswer;
        testAnswer = null;
        if (answer != null && answer.sku.equals(sku)) {
            answer.developerPayload = extraData;
            listener.onIabPurchaseFinished(true, answer);
        } else {
            listener.onIabPurchaseFinished(false, null);
        }
    }
}
