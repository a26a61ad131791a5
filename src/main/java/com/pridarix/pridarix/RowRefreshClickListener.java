/*
 * Click listener that rebuilds an image-states editor from its owner's stored data. It hides the
 * keyboard, disables the clicked button, refills the state rows in the container with the given
 * listeners and watcher, and sets the rows' up/down states. It then resets the writable and
 * background checkboxes and the test value field from the owner, and enables the add button only
 * while fewer than 10 rows exist.
 */
package com.pridarix.pridarix;

import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

class RowRefreshClickListener implements View.OnClickListener {
	final ImageStatesControl owner;
	final Button button;
	final View container;
	final LayoutInflater inflater;
	final View.OnClickListener upListener;
	final View.OnClickListener downListener;
	final TextWatcher watcher;
	final ChangeNotifier notifier;
	final CompoundButton.OnCheckedChangeListener checkListener;
	final View.OnClickListener actionListener;
	final CheckBox connectionBox;
	final CheckBox backgroundBox;
	final EditText valueField;
	final Button addButton;

	@Override
	public void onClick(View view) {
		owner.application.getPropsActivity().hideKeyboard();
		// This listener only disables the button; it never re-enables it.
		button.setEnabled(false);
		// Each click refills the rows from the owner's current data, using the same listeners,
		// watcher and notifier given at construction.
		owner.fillStateRows((LinearLayout) container, inflater, upListener,
				downListener, watcher, notifier, checkListener,
				actionListener);
		// Runs after fillStateRows so it sees the rows just added.
		owner.setUpDownStates((LinearLayout) container);
		connectionBox.setChecked(owner.connectionData.writable);
		backgroundBox.setChecked(owner.inBackground);
		// The owner's numeric test value is turned into text through formatNumber before being
		// shown.
		valueField.setText(GalleryImageUtils.formatNumber(owner.testValueNumeric));
		// The container holds two fixed children besides the state rows; at most 10 rows
		addButton.setEnabled(((LinearLayout) container).getChildCount() - 2 < 10);
	}

	RowRefreshClickListener(ImageStatesControl imageStatesControl,
			Button button, View container, LayoutInflater inflater,
			View.OnClickListener upListener, View.OnClickListener downListener,
			TextWatcher watcher, ChangeNotifier notifier,
			CompoundButton.OnCheckedChangeListener checkListener,
			View.OnClickListener actionListener, CheckBox connectionBox,
			CheckBox backgroundBox, EditText valueField, Button addButton) {
		owner = imageStatesControl;
		this.button = button;
		this.container = container;
		this.inflater = inflater;
		this.upListener = upListener;
		this.downListener = downListener;
		this.watcher = watcher;
		this.notifier = notifier;
		this.checkListener = checkListener;
		this.actionListener = actionListener;
		this.connectionBox = connectionBox;
		this.backgroundBox = backgroundBox;
		this.valueField = valueField;
		this.addButton = addButton;
	}
}
