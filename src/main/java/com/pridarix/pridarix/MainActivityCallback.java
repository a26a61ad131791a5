/*
 * Routes the two choices of the evaluation-expired dialog to launchPurchase: false for the lite
 * option, true for standard.
 */
package com.pridarix.pridarix;

import app.dialog.EvalExpiredListener;

class MainActivityCallback implements EvalExpiredListener {
    final MainActivity owner;

    MainActivityCallback(MainActivity parent) {
        owner = parent;
    }

    @Override
    public void onLite() {
        owner.launchPurchase(false);
    }

    @Override
    public void onStandard() {
        owner.launchPurchase(true);
    }
}
