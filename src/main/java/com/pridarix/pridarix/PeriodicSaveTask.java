/*
 * Runs a read dispatch and then reposts itself on the app state's handler after updatePeriod,
 * which repeats the polling while it stays queued.
 */
package com.pridarix.pridarix;

class PeriodicSaveTask implements Runnable {
    final AppState appState;

    PeriodicSaveTask(AppState appState) {
        this.appState = appState;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.appState.dispatchReads();
        this.appState.saveHandler.postDelayed(this, this.appState.updatePeriod);
    }
}
