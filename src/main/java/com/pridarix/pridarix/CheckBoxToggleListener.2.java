package com.pridarix.pridarix;

import android.view.View;
import android.widget.CheckBox;

class CheckBoxToggleListener implements View.OnClickListener {
	final PanelFragment owner;
	final CheckBox checkBox;

	CheckBoxToggleListener(PanelFragment panelFragment, CheckBox checkBox) {
		owner = panelFragment;
		this.checkBox = checkBox;
	}

	@Override
	public void onClick(View v) {
		this.checkBox.performClick();
	}
}
