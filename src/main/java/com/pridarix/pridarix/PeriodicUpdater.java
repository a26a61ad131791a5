package com.pridarix.pridarix;

/**
 * Refreshes the trend, then posts itself again after updatePeriod, so it repeats until removed
 * from updateHandler.
 */
class PeriodicUpdater implements Runnable {
    final TrendControl target;

    PeriodicUpdater(TrendControl target) {
        this.target = target;
    }

    @Override
    public void run() {
        target.refreshTrend();
        target.updateHandler.postDelayed(this, target.updatePeriod);
    }
}
