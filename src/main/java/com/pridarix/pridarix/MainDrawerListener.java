package com.pridarix.pridarix;

import android.view.View;

class MainDrawerListener implements b0.a_2 {
	final MainActivity activity;

	MainDrawerListener(MainActivity activity) {
		this.activity = activity;
	}

	// drawer sliding
	@Override
	public void b(View drawerView, float slideOffset) {
		MainActivity.pendingFlag = true;
	}

	// drawer opened
	@Override
	public void c(View drawerView) {
		// Opening cancels the pending idle run.
		activity.idleHandler.removeCallbacks(activity.idleRunnable);
		activity.scheduleUpdate(true);
	}

	// drawer closed
	@Override
	public void d(View drawerView) {
		activity.idleHandler.removeCallbacks(activity.idleRunnable);
		// Removing first leaves only one pending idle run, re-armed for two minutes after every
		// close.
		activity.idleHandler.postDelayed(activity.idleRunnable, 120000L); // two minutes
		MainActivity.pendingFlag = false;
		activity.startDrawerList.smoothScrollToPosition(0);
		activity.endDrawerList.smoothScrollToPosition(0);
	}

	// drawer state changed
	@Override
	public void a(int newState) {

	}
}
