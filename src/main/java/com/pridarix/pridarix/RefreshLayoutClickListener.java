/*
 * Discards edits to a text-states view's properties. It hides the keyboard, disables the button
 * and rebuilds the state rows from the owner's data. It then restores the two checkboxes, the test
 * value and the add button.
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

class RefreshLayoutClickListener implements View.OnClickListener {
	final TextStatesView owner;
	final Button button;
	final View layoutView;
	final LayoutInflater inflater;
	final View.OnClickListener addListener;
	final TextWatcher watcher;
	final ChangeNotifier tracker;
	final CompoundButton.OnCheckedChangeListener checkedListener;
	final CheckBox checkBox1;
	final CheckBox checkBox2;
	final EditText textEdit;
	final Button addButton;

	RefreshLayoutClickListener(TextStatesView owner, Button button, View layoutView, LayoutInflater inflater, View.OnClickListener addListener, TextWatcher watcher, ChangeNotifier tracker, CompoundButton.OnCheckedChangeListener checkedListener, CheckBox checkBox1, CheckBox checkBox2, EditText textEdit, Button addButton) {
		this.owner=owner;
		this.button=button;
		this.layoutView=layoutView;
		this.inflater=inflater;
		this.addListener=addListener;
		this.watcher=watcher;
		this.tracker=tracker;
		this.checkedListener=checkedListener;
		this.checkBox1=checkBox1;
		this.checkBox2=checkBox2;
		this.textEdit=textEdit;
		this.addButton=addButton;
	}

	@Override
	public void onClick(View v)
	{
		// The keyboard is hidden before the rows are rebuilt.
		owner.application.getPropsActivity().hideKeyboard();

		button.setEnabled(false);
		// The rows are rebuilt with the given add listener, watcher, tracker and check listener.
		// setUpDownStates then runs on the finished layout.
		owner.refreshStateViews((LinearLayout) layoutView,inflater,addListener,watcher,tracker,checkedListener);
		owner.setUpDownStates((LinearLayout) layoutView);
		checkBox1.setChecked(owner.connectionData.writable);
		checkBox2.setChecked(owner.inBackground);
		textEdit.setText(GalleryImageUtils.formatNumber(owner.testValueNumeric));
		// Two children of the layout are not counted as states, and adding stays enabled below
		// ten. For example, 11 children give 9 and enable it, while 12 give 10 and disable it.
		addButton.setEnabled((((LinearLayout) layoutView).getChildCount()-2)<10);
	}
}
