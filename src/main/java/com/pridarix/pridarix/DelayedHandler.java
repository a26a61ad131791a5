/*
 * Handler that passes each message to the looper thread's owner along with the looper's handler,
 * then adds the milliseconds spent handling it to the looper's running timestamp.
 */
package com.pridarix.pridarix;

import android.os.Handler;
import android.os.Message;

class DelayedHandler extends Handler {
	final DelayedLooperThread looper;

	@Override
	public void handleMessage(Message msg) {
        long begin = System.currentTimeMillis();
		this.looper.owner.handleMessage(msg, this.looper.handler);
		super.handleMessage(msg);
        // Accumulate the time spent handling messages
        this.looper.timestamp += (System.currentTimeMillis() - begin);
	}

	DelayedHandler(DelayedLooperThread delayedLooperThread) {
		this.looper = delayedLooperThread;
	}
}
