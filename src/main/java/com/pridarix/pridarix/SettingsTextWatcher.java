/*
 * Enables an apply button only while the edited fields differ from the values stored on the
 * connection. afterTextChanged joins name, address, port, subtitle, slot and two flags written as
 * "1"/"0", and compares that with the inputs joined in the same order. The path input lines up
 * with the subtitle.
 */
package com.pridarix.pridarix;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

class SettingsTextWatcher implements TextWatcher
{
	final EipConnection connection;
	final Button applyButton;
	final EditText nameInput;
	final EditText addressInput;
	final EditText portInput;
	final EditText pathInput;
	final EditText slotInput;
	final CheckBox hideCheck;
	final CheckBox micro800Check;

	@Override
	public void afterTextChanged(Editable s) {
		// The leading "" makes the whole expression string concatenation whatever the first
		// field's type.
		String str=""+connection.editedName+connection.editedAddress+connection.editedPort+connection.subtitle+
		connection.editedSlot+(connection.editedConnHide?"1":"0")+(connection.editedMicro800?"1":"0");
		applyButton.setEnabled(!str.equals(nameInput.getText().toString()+addressInput.getText().toString()+
				portInput.getText().toString()+pathInput.getText().toString()+
				slotInput.getText().toString()+(hideCheck.isChecked()?"1":"0")+(micro800Check.isChecked()?"1":"0")));
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// This enables the button at once; afterTextChanged runs next and sets the final state, so
		// the button turns off again if the text matches the stored values.
		applyButton.setEnabled(true);		
	}

	SettingsTextWatcher(EipConnection eipConnection, Button button,
			EditText name, EditText address, EditText port,
			EditText path, EditText slot, CheckBox hide,
			CheckBox micro800) {
		connection=eipConnection;applyButton=button;nameInput=name;addressInput=address;portInput=port;pathInput=path;slotInput=slot;hideCheck=hide;micro800Check=micro800;
	}
}
