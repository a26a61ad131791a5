package com.pridarix.pridarix;

import billing.ConnectionListener;
import billing.ConnectionResult;

class ConnectResultCallback implements ConnectionListener {
    final MainActivity activity;
    final boolean restoreAfterConnection;

    @Override
    public void onDisconnected() {}

    @Override
    public void onSetupFinished(ConnectionResult result) {
        // Response code 0 means setup succeeded. Any other code drops the shared client reference.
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
