/*
 * Ties the idle timer to the drawer: opening cancels the queued idle callback and schedules an
 * update, while closing restarts a two-minute idle countdown. Sliding sets a static pending flag
 * that closing clears, and closing also scrolls both drawer lists back to the top.
 */
package com.pridarix.pridarix;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

class MainDrawerListener implements DrawerLayout.DrawerListener {
	final MainActivity activity;

	MainDrawerListener(MainActivity activity) {
		this.activity = activity;
	}

	// drawer sliding
	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
		MainActivity.pendingFlag = true;
	}

	// drawer opened
	@Override
	public void onDrawerOpened(View drawerView) {
		activity.idleHandler.removeCallbacks(activity.idleRunnable);
		activity.scheduleUpdate(true);
	}

	// drawer closed
	@Override
	public void onDrawerClosed(View drawerView) {
		// Removing the callback first keeps a single idle countdown queued even if the drawer
		// closes repeatedly.
		activity.idleHandler.removeCallbacks(activity.idleRunnable);
		activity.idleHandler.postDelayed(activity.idleRunnable, 120000L); // two minutes
		MainActivity.pendingFlag = false;
		activity.startDrawerList.smoothScrollToPosition(0);
		activity.endDrawerList.smoothScrollToPosition(0);
	}

	// drawer state changed
	@Override
	public void onDrawerStateChanged(int newState) {

	}
}
