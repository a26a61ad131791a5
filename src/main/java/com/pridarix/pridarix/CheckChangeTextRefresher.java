/*
 * Makes a checkbox toggle rerun a text watcher's change handling, so a check change counts like an
 * edit.
 */
package com.pridarix.pridarix;

import android.text.TextWatcher;
import android.widget.CompoundButton;

class CheckChangeTextRefresher implements CompoundButton.OnCheckedChangeListener {
	final EipmlConnection owner;
	final TextWatcher watcher;

	CheckChangeTextRefresher(EipmlConnection owner, TextWatcher watcher) {
		this.owner=owner;
		this.watcher=watcher;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// A null Editable is passed, so the watcher must not read it.
		watcher.afterTextChanged(null);
	}
}
