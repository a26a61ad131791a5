package com.pridarix.pridarix;

import app.dialog.ActionCallback;

/**
 * Dialog action that starts restoring purchases on the activity.
 */
class RestorePurchasesAction implements ActionCallback {
    final MainActivity activity;

    RestorePurchasesAction(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onAction() {
        this.activity.restorePurchases();
    }
}
