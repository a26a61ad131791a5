/*
 * Clears the AppState's tapPending flag when run.
 */
package com.pridarix.pridarix;

class HoldTask implements Runnable {
    final AppState apState;

    HoldTask(AppState parent) {
        apState = parent;
    }

    @Override
    public void run() {
        apState.tapPending = false;
    }
}
