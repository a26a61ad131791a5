/*
 * Dispatches the editor's buffers, then reposts itself after updatePeriod milliseconds, repeating
 * until it is removed from updateHandler.
 */
package com.pridarix.pridarix;

class PeriodicUpdater implements Runnable {
    final PropGroupsEditor target;

    PeriodicUpdater(PropGroupsEditor target) {
        this.target = target;
    }

    @Override
    public void run() {
        target.dispatchBuffers();
        target.updateHandler.postDelayed(this, target.updatePeriod);
    }
}
