package com.pridarix.pridarix;

import android.content.Intent;

import androidx.core.content.ContextCompat;

/**
 * Posted by AppState.onStop once the wake lock is held: starts RecordingService in the foreground,
 * so the panel keeps reading in the background. AppState.onResume stops it again.
 */
class StartRecordingTask implements Runnable {
	final AppState owner;

	StartRecordingTask(AppState appState) {
		owner = appState;
	}

	@Override
	public void run() {
		if (owner.activity == null) return;
		try {
			Intent intent = new Intent(owner.activity, RecordingService.class);
			intent.setAction(RecordingAction.ACTION_START_FOREGROUND);
			intent.putExtra("PANEL_NAME", owner.getPanelName());
			ContextCompat.startForegroundService(owner.activity, intent);
		} catch (IllegalStateException ex) {
		}
	}
}
