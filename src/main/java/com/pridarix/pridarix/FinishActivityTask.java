/*
 * Runnable that finishes the given MainActivity when it runs.
 */
package com.pridarix.pridarix;

class FinishActivityTask implements Runnable {

    final MainActivity activity;

    FinishActivityTask(MainActivity aInstance) {
        activity = aInstance;
    }

    @Override
    public void run() {
        activity.finish();
    }

}
