package com.pridarix.pridarix;

import app.dialog.NewControlDialog;
import app.dialog.StringCallback;

class TextCallback implements StringCallback {
	final PanelFragment panel;

	@Override
	public void onValueSelected(String controlName) {
		panel.addControl(controlName);
		// addControl runs for every name, but the count grows only for known controls.
		if (NewControlDialog.isKnownControl(controlName)) ++panel.restrictedCount;
	}

	TextCallback(PanelFragment panelFragment) {
		panel = panelFragment;
	}
}
