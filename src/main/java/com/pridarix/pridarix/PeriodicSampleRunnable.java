/*
 * Each run reschedules the owner's timeout task ten seconds ahead on the UI handler, then sends
 * the accumulated timestamp divided by ten to the renderer as message 1003 and zeroes the counter.
 */
package com.pridarix.pridarix;

import android.os.Message;

class PeriodicSampleRunnable implements Runnable {
    final DelayedLooperThread owner;

    PeriodicSampleRunnable(DelayedLooperThread owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.uiHandler.postDelayed(owner.timeoutTask, 10000L);
        // A count of 57 becomes 5.7 and is sent as arg1 5 after truncation.
        float results = owner.timestamp / 10.0F;
        owner.timestamp = 0L;
        Message m = new Message();
        m.what = 1003;
        m.arg1 = (int) results;
        owner.owner.renderer.sendMessage(m);
    }
}
