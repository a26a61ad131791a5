/*
 * Runnable that asks MainActivity to query purchase updates, passing true, each time it runs.
 */
package com.pridarix.pridarix;

class TimerRunnable implements Runnable {
    final MainActivity mainActivity;

    TimerRunnable(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.mainActivity.queryPurchasesUpdate(true);
    }
}
