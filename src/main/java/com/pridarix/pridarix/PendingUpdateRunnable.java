package com.pridarix.pridarix;

/**
 * Ends a momentary press of a toggle image one second after it wrote state 1: writes state 0
 * back, unless that already happened when the press was left.
 */
class PendingUpdateRunnable implements Runnable {
    final RefreshController owner;

    PendingUpdateRunnable(RefreshController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.momentaryPressed)
            owner.writeStateValue(false);
    }
}
