/*
 * Tracks whether the image-states form differs from its last saved state by comparing string
 * snapshots. buildStateKey builds a snapshot from every state row plus the name field and two
 * checkboxes. markSaved stores that snapshot as the revert button's tag and disables save.
 * checkChanged enables save whenever a fresh snapshot differs from the stored tag. markSaved must
 * run before the first checkChanged, because checkChanged reads the tag.
 */
package com.pridarix.pridarix;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

class SettingsStateFormatter implements ChangeNotifier
{
	final ImageStatesControl owner;
	final View container;
	final EditText nameInput;
	final CheckBox checkBox;
	final CheckBox checkBox2;
	final Button saveButton;
	final Button revertButton;

	@Override
	public void markSaved()
	{
		revertButton.setTag(buildStateKey());
		saveButton.setEnabled(false);
	}
	// Concatenates the current form values so that changes can be detected by comparison
	public String buildStateKey()
	{
		StringBuilder stateKey = new StringBuilder();
		for (int i = 0; i < ((LinearLayout)this.container).getChildCount(); i++)
		{
			View v = ((LinearLayout)this.container).getChildAt(i);
			ImageView imgView = (ImageView)v.findViewById(R.id.imgView);
			EditText inpStateValue = (EditText)v.findViewById(R.id.inpStateValue);
			CheckBox chkIsAlarm = (CheckBox)v.findViewById(R.id.chkIsAlarm);
			EditText inpAlarmMessage = (EditText)v.findViewById(R.id.inpAlarmMessage);
			RadioButton rdConditionEqual = (RadioButton)v.findViewById(R.id.rdConditionEqual);
			RadioButton rdConditionGreater = (RadioButton)v.findViewById(R.id.rdConditionGreater);
			RadioButton rdConditionLess = (RadioButton)v.findViewById(R.id.rdConditionLess);
			ImageButton btnRotate = (ImageButton)v.findViewById(R.id.btnRotate);
			// Children without an image view or a value input are skipped. Rows that have both
			// must also contain the alarm, condition and rotate views, and their image tag must be
			// non-null.
			if (imgView != null && inpStateValue != null)
			{
				stateKey.append(imgView.getTag().toString());
				stateKey.append(inpStateValue.getText().toString()).append('\n');
				stateKey.append(inpAlarmMessage.getText().toString());
				stateKey.append(chkIsAlarm.isChecked());
				stateKey.append(rdConditionEqual.isChecked());
				stateKey.append(rdConditionGreater.isChecked());
				stateKey.append(rdConditionLess.isChecked());
				// The rotate button's tag must hold an Integer for this cast to succeed.
				stateKey.append((int)btnRotate.getTag());
			}
		}
		stateKey.append(nameInput.getText().toString());
		stateKey.append(checkBox.isChecked());
		stateKey.append(checkBox2.isChecked());
		return stateKey.toString();
	}
	@Override
	public void checkChanged()
	{
		// Save stays enabled only while the snapshot differs; editing the values back to the saved
		// ones disables it again.
		saveButton.setEnabled(!revertButton.getTag().equals(buildStateKey()));
	}
	SettingsStateFormatter(ImageStatesControl _owner, View _container, EditText _nameInput, CheckBox _checkBox, CheckBox _checkBox2, Button _saveButton, Button _revertButton)
	{
		owner = _owner;
		container = _container;
		nameInput = _nameInput;
		checkBox = _checkBox;
		checkBox2 = _checkBox2;
		saveButton = _saveButton;
		revertButton = _revertButton;
	}
}
