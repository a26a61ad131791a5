/* Stand-in for Google Play Billing (com.android.billingclient:billing): the Play Store is not on
 * this machine, so every call answers BILLING_UNAVAILABLE and the app stays unpaid. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

/**
 * Answers each request at once, on the caller's thread, with BILLING_UNAVAILABLE and no data,
 * unlike the real client, which reaches Google Play asynchronously.
 */
public class BillingClient {
    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    final PurchasesUpdatedListener listener;

    BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is not used in this stub.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private static BillingResult unavailable() {
        return new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE);
    }

    /** There is no store to connect to. */
    public void startConnection(BillingClientStateListener listener) {
        listener.onBillingSetupFinished(unavailable());
    }

    public boolean isReady() {
        return false;
    }

    public void endConnection() {
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        listener.onQueryPurchasesResponse(unavailable(), new ArrayList<Purchase>());
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        listener.onProductDetailsResponse(unavailable(), new ArrayList<ProductDetails>());
    }

    /**
     * Shows no purchase screen and never calls the PurchasesUpdatedListener kept from the builder.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        return unavailable();
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        listener.onAcknowledgePurchaseResponse(unavailable());
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        listener.onConsumeResponse(unavailable(), params.getPurchaseToken());
    }
}
