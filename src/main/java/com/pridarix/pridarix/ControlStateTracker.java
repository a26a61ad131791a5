/*
 * Enables an undo button only while a settings panel's inputs differ from their last saved values.
 * currentState joins both text inputs, the tags of both image views and both size buttons, the
 * alarm note and the checkbox state into one string. markSaved stores that snapshot as the text
 * input's tag, and checkChanged compares it with a fresh one. markSaved must run first, because an
 * unset tag is null and checkChanged calls equals on it.
 */
package com.pridarix.pridarix;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

class ControlStateTracker implements ChangeNotifier
{
	final RefreshController control;
	final EditText textInput;
	final EditText unitInput;
	
	final ImageView chooseImage1;
	final ImageView chooseImage2;
	final ImageButton imageSize1;
	final ImageButton imageSize2;

	final EditText alarmNote;
	final CheckBox showCommentsCheck;
	final Button undoButton;
	
	public String currentState()
	{
		// The size-button tags are cast to int, so they must hold Integers, and the image tags
		// must be non-null because toString is called on them.
		return textInput.getText().toString()+"\n"+unitInput.getText().toString()
				+chooseImage1.getTag().toString()+chooseImage2.getTag().toString()+
				(int)imageSize1.getTag()+(int)imageSize2.getTag()+
				alarmNote.getText().toString()+showCommentsCheck.isChecked();
	}

	ControlStateTracker(RefreshController toggleControl, EditText inpText0, EditText inpControlUnit,
			ImageView btnChooseImage1, ImageView btnChooseImage2,
			ImageButton btnImageSize1, ImageButton btnImageSize2,
			EditText tvAlarmNote, CheckBox chkShowCyclopsComments, Button btnAlarmSetup)
	{
		control=toggleControl;textInput=inpText0;unitInput=inpControlUnit;
		chooseImage1=btnChooseImage1;chooseImage2=btnChooseImage2;
		imageSize1=btnImageSize1;imageSize2=btnImageSize2;
		alarmNote=tvAlarmNote;showCommentsCheck=chkShowCyclopsComments;undoButton=btnAlarmSetup;
	}
	
	@Override
	public void markSaved() {
		textInput.setTag(currentState());
		undoButton.setEnabled(false);
	}
	
	@Override
	public void checkChanged() {
		undoButton.setEnabled(!textInput.getTag().equals(currentState()));
	}
}
