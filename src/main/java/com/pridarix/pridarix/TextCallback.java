package com.pridarix.pridarix;

import app.dialog.NewControlDialog;
import app.dialog.StringCallback;

class TextCallback implements StringCallback {
	final AppState panel;

	@Override
	public void onValueSelected(String controlName) {
		panel.addNewControl(controlName);
		// addNewControl runs for every name, but the count grows only for known controls.
		if (NewControlDialog.isKnownControl(controlName)) ++panel.restrictedCount;
	}

	TextCallback(AppState panelFragment) {
		panel = panelFragment;
	}
}
