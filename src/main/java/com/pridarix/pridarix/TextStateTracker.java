package com.pridarix.pridarix;

import android.widget.Button;
import android.widget.EditText;

class TextStateTracker implements ChangeNotifier
{
	final DefaultPanelSettings control;
	final EditText textInput;
	final EditText unitInput;
	final Button undoButton;
	
	public String currentText() {
		return textInput.getText().toString()+"\n"+unitInput.getText().toString();
	}

	TextStateTracker(DefaultPanelSettings psSettingsControl,
			EditText tvText0, EditText edUnit, Button btnTextUndo)
	{
		control=psSettingsControl;textInput=tvText0;unitInput=edUnit;undoButton=btnTextUndo;
	}

	@Override
	public void markSaved() {
		// The snapshot is kept in the text input's tag. markSaved must run before checkChanged,
		// because an unset tag is null.
		textInput.setTag(currentText());
		undoButton.setEnabled(false);
	}
	
	@Override
	public void checkChanged() {
		undoButton.setEnabled(!textInput.getTag().equals(currentText()));
	}
}
