/*
 * Action callback that reuses the given intent to open the system battery-optimization settings
 * screen through the owning AppState, and shows a message dialog when no activity handles that
 * action.
 */
package com.pridarix.pridarix;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.Settings;

import app.dialog.ActionCallback;
import app.dialog.MessageDialog2;

class BatterySettingsAction implements ActionCallback {
	final AppState owner;
	final Intent intent;

	@Override
	public void onAction() {
		try {
			// The action is set on the stored intent at each call, replacing any earlier action on
			// it.
			intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
			owner.startActivity(intent);		
		}
		catch (ActivityNotFoundException e){
			new MessageDialog2(owner.activity, "", owner.getString(R.string.exception_battery_settings), R.drawable.restricted, false, false, -1).show();
		}
	}

	BatterySettingsAction(AppState panelFragment, Intent intent) {
		owner = panelFragment;
		this.intent = intent;
	}
}
