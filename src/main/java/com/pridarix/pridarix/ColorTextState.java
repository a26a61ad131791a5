/*
 * Tracks unsaved edits in a panel of a color swatch, a text field and a checkbox by joining their
 * values into one state string. markSaved stores that string as the tag of savedView and disables
 * the save button. checkChanged enables the button whenever the current string differs from that
 * tag, so markSaved must run first.
 */
package com.pridarix.pridarix;

import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

class ColorTextState implements ChangeNotifier {
	final AppState owner;
	final TextView colorView;
	final EditText textField;
	final CheckBox checkBox;
	final Button saveButton;
	final TextView savedView;

	@Override
	public void markSaved() {
		savedView.setTag(currentState());
		saveButton.setEnabled(false);		
	}

	public String currentState() {		
		// Parts are concatenated without a separator; for example color -1, text 'ab' and a
		// checked box give '-1abtrue'.
		return ((ColorDrawable) colorView.getBackground()).getColor() + textField.getText().toString() + checkBox.isChecked();
	}

	ColorTextState(AppState panelFragment, TextView textView, EditText editText2, CheckBox checkBox, Button button, TextView textView2) {
		owner = panelFragment;
		colorView = textView;
		textField = editText2;
		this.checkBox = checkBox;
		saveButton = button;
		savedView = textView2;
	}

	@Override
	public void checkChanged() {
		saveButton.setEnabled(!savedView.getTag().equals(currentState()));		
	}
}
