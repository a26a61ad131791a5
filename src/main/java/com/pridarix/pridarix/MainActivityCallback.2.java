package com.pridarix.pridarix;

import app.dialog.ActionCallback;

/**
 * Dialog action that starts restoring purchases on the activity.
 */
class MainActivityCallback implements ActionCallback {
    final MainActivity activity;

    MainActivityCallback(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onAction() {
        this.activity.restorePurchases();
    }
}
