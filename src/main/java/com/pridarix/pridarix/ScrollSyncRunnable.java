/*
 * Scrolls both of the AppState's horizontal and vertical scroll views to the stored position when
 * run, giving each the same x and y pair.
 */
package com.pridarix.pridarix;

class ScrollSyncRunnable implements Runnable {
    final AppState control;
    final int scrollX;
    final int scrollY;

    ScrollSyncRunnable(AppState control, int scrollX, int scrollY) {
        this.control = control;
        this.scrollX = scrollX;
        this.scrollY = scrollY;
    }

    @Override
    public void run() {
        control.getHorzScroll().scrollTo(scrollX,scrollY);
        control.getVertScroll().scrollTo(scrollX,scrollY);
    }
}
