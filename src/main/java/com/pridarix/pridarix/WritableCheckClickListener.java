package com.pridarix.pridarix;

import android.view.View;
import android.widget.CheckBox;

class WritableCheckClickListener implements View.OnClickListener {
	final TextStatesView statesView;
	final CheckBox checkBox;

	@Override
	public void onClick(View v) {
		this.statesView.application.getPropsActivity().hideKeyboard();
		// The keyboard is hidden before the checkbox toggles. performClick also fires the
		// checkbox's own listeners.
		this.checkBox.performClick();
	}

	WritableCheckClickListener(TextStatesView textStatesView, CheckBox checkBox) {
		statesView = textStatesView;
		this.checkBox = checkBox;
	}
}
