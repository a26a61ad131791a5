/*
 * Handles the Play Billing setup result. Response code 0 (OK) with restoreAfterConnection set
 * makes the activity query purchases with false. Any other code sets the static
 * MainActivity.billingClient to null, and disconnects do nothing.
 */
package com.pridarix.pridarix;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

class ConnectResultCallback implements BillingClientStateListener {
    final MainActivity activity;
    final boolean restoreAfterConnection;

    @Override
    public void onBillingServiceDisconnected() {}

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        if (result.getResponseCode() == 0) {
            if (restoreAfterConnection) activity.queryPurchasesUpdate(false);
        } else {
            MainActivity.billingClient = null;
        }
    }

    ConnectResultCallback(MainActivity activity, boolean restoreAfterConnection) {
        this.activity = activity;
        this.restoreAfterConnection = restoreAfterConnection;
    }
}
