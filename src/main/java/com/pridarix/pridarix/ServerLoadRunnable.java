/*
 * Runs the activity's loadServer on whichever thread runs it. StartupTask gives it a new thread of
 * its own.
 */
package com.pridarix.pridarix;

class ServerLoadRunnable implements Runnable {

    final StartupTask task;
    final MainActivity activity;

    ServerLoadRunnable(StartupTask task, MainActivity activity) {
        this.task = task;
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.loadServer();
    }
}
