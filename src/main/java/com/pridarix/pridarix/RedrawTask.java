/*
 * Runnable that recomputes the gauge's scale and pointer angle, flags a pending value update and
 * invalidates the gauge.
 */
package com.pridarix.pridarix;

class RedrawTask implements Runnable {
    final CircularGauge owner;

    @Override
    public void run() {
        owner.computeScale();
        owner.updatePointerAngle();
        owner.valueUpdatePending = true;
        owner.invalidate();
    }

    RedrawTask(CircularGauge aInstance) {
        owner = aInstance;
    }

}
