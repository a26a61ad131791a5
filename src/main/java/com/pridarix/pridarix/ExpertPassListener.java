/*
 * Checks text entered in a dialog against the expert password: a mismatch shows a warning in the
 * dialog and returns false, while a match turns on expert mode, refreshes the menu and persists
 * the setting.
 */
package com.pridarix.pridarix;

import app.dialog.EnterValueDialog;
import app.dialog.InputCallback;

class ExpertPassListener implements InputCallback {
	final EnterValueDialog dialog;
	final MainActivity activity;

	ExpertPassListener(MainActivity activity, EnterValueDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public boolean validate(String value) {
		// Surrounding spaces are ignored, so the password typed with a trailing space still
		// matches.
		if (!value.trim().equals(MainActivity.expertPassword)) {
			dialog.showWarning(activity.getString(R.string.wrong_expert_pass));
			return false;
		}
		MainActivity.expertMode = true;
		activity.updateMenuItems();
		activity.saveExpertMode();
		return true;
	}

	@Override
	public void onConfirmed() {
	}
}
