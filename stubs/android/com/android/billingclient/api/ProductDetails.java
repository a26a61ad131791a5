/* Stand-in for Google Play Billing (com.android.billingclient:billing): the Play Store is not on
 * this machine, so every call answers BILLING_UNAVAILABLE and the app stays unpaid. */
package com.android.billingclient.api;

public final class ProductDetails {
    private final String productId;

    ProductDetails(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
