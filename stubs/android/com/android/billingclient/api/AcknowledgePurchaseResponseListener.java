/* Stand-in for Google Play Billing (com.android.billingclient:billing): the Play Store is not on
 * this machine, so every call answers BILLING_UNAVAILABLE and the app stays unpaid. */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult result);
}
