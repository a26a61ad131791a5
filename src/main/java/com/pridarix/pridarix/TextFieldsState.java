/*
 * Tracks unsaved edits in a five-field editor with a color swatch by joining their values into one
 * newline-separated state string. markSaved stores that string as the tag of the first text field
 * and disables the save button. checkChanged enables the button whenever the current string
 * differs from that tag, so markSaved must run first.
 */
package com.pridarix.pridarix;

import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

class TextFieldsState implements ChangeNotifier {
	final LineControl owner;
	final EditText nameField;
	final EditText addressField;
	final EditText portField;
	final EditText valueField;
	final EditText extraField;
	final TextView colorView;
	final Button saveButton;

	@Override
	public void markSaved() {
		nameField.setTag(currentState());
		saveButton.setEnabled(false);
	}

	// All field values, one per line, used to detect unsaved edits
	public String currentState() {		
		// For example, fields 'a', 'b', '', '', '' and color -1 give 'a\nb\n\n\n\n-1'.
		return nameField.getText().toString() + "\n" + addressField.getText().toString() + "\n" + 
			   portField.getText().toString() + "\n" + valueField.getText().toString() + "\n" + 
			   extraField.getText().toString() + "\n" + ((ColorDrawable) colorView.getBackground()).getColor();
	}

	TextFieldsState(LineControl textStatesControl, EditText textField, EditText channelAField, EditText channelBField, EditText channelCField, EditText channelDField, TextView colorView, Button saveButton) {
		owner = textStatesControl;
		nameField = textField;
		addressField = channelAField;
		portField = channelBField;
		valueField = channelCField;
		extraField = channelDField;
		this.colorView = colorView;
		this.saveButton = saveButton;
	}

	@Override
	public void checkChanged() {
		saveButton.setEnabled(!nameField.getTag().equals(currentState()));		
	}
}
