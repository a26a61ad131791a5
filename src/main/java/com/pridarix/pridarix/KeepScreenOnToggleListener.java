/*
 * Passes a click on its view on to the checkbox through performClick, so the checkbox toggles and
 * runs its own click handling.
 */
package com.pridarix.pridarix;

import android.view.View;
import android.widget.CheckBox;

class KeepScreenOnToggleListener implements View.OnClickListener {
	final AppState owner;
	final CheckBox checkBox;

	KeepScreenOnToggleListener(AppState panelFragment, CheckBox checkBox) {
		owner = panelFragment;
		this.checkBox = checkBox;
	}

	@Override
	public void onClick(View v) {
		this.checkBox.performClick();
	}
}
