/*
 * Asks the system for the notification posting permission. The result reaches the activity with
 * request code 5577.
 */
package com.pridarix.pridarix;

import app.dialog.ActionCallback;

class NotificationPermissionRequest implements ActionCallback {
	final MainActivity activity;

	@Override
	public void onAction()
	{
			String[] perms={"android.permission.POST_NOTIFICATIONS"};
			activity.requestPermissions(perms,5577);
	}

	NotificationPermissionRequest(MainActivity activity) {
		this.activity=activity;
	}
}
