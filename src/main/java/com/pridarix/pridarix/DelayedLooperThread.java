/*
 * Worker thread that runs its own message loop with a DelayedHandler. start also posts
 * PeriodicSampleRunnable to the creating thread's handler, to run after ten seconds.
 */
package com.pridarix.pridarix;

import android.os.Handler;
import android.os.Looper;

class DelayedLooperThread extends Thread {
	final AbstractDataView owner;
	/**
	 * Null until run() has prepared this thread's looper.
	 */
	public Handler handler; 
	long timestamp = 0;
	Handler uiHandler = new Handler(); 
	Runnable timeoutTask;
		
	DelayedLooperThread (AbstractDataView owner) {
		super();
		
		this.owner = owner;
		timeoutTask = new PeriodicSampleRunnable (this);
	}
	
	@Override
	public synchronized void start() {
		super.start();
		
		uiHandler.postDelayed (timeoutTask, 10000L);
	}
		
	@Override
	public void run () {
		Looper.prepare();
		 
		handler = new DelayedHandler (this);
	
		Looper.loop();
	}
}
