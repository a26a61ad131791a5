package com.pridarix.pridarix;

import android.view.View;
import android.widget.CheckBox;

class CheckBoxClickListener2 implements View.OnClickListener {
	final TextStatesView statesView;
	final CheckBox checkBox;

	@Override
	public void onClick(View v) {
		this.statesView.application.getPropsActivity().hideKeyboard();
		// The panel is marked modified before the checkbox toggles. performClick also fires the
		// checkbox's own listeners.
		this.checkBox.performClick();
	}

	CheckBoxClickListener2(TextStatesView textStatesView, CheckBox checkBox) {
		statesView = textStatesView;
		this.checkBox = checkBox;
	}
}
