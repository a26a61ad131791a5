/*
 * Runnable that shows an error dialog on the main activity, reporting that the purchase signature
 * check failed, with the restricted icon.
 */
package com.pridarix.pridarix;

import app.dialog.MessageDialog2;

class SignatureErrorRunnable implements Runnable {
    final MainActivity activity;

    SignatureErrorRunnable(MainActivity activity) {
        this.activity = activity;
    }


    @Override
    public void run() {
        new MessageDialog2(activity, activity.getString(R.string.error), activity.getString(R.string.purchase_signature_failed), R.drawable.restricted, false, false, -1).show();
    }
}
