/*
 * Restores an S7 connection form to the owner's stored values for name, address, TCP port, rack,
 * slot, hide flag and subtitle. It then disables the reset button.
 */
package com.pridarix.pridarix;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

class ResetFieldsClickListener3 implements View.OnClickListener {
	final S7ConnectionControl owner;
	final EditText firstEdit;
	final EditText secondEdit;
	final EditText thirdEdit;
	final EditText fourthEdit;
	final EditText fifthEdit;
	final CheckBox checkBox;
	final EditText lastEdit;
	final Button resetButton;

	ResetFieldsClickListener3(S7ConnectionControl owner, EditText firstEdit, EditText secondEdit, EditText thirdEdit, EditText fourthEdit, EditText fifthEdit, CheckBox checkBox, EditText lastEdit, Button resetButton) {
		this.owner=owner;
		this.firstEdit=firstEdit;
		this.secondEdit=secondEdit;
		this.thirdEdit=thirdEdit;
		this.fourthEdit=fourthEdit;
		this.fifthEdit=fifthEdit;
		this.checkBox=checkBox;
		this.lastEdit=lastEdit;
		this.resetButton=resetButton;
	}

	@Override
	public void onClick(View v)
	{
		// Any text watchers on these fields run on each setText. The reset button is disabled only
		// after every field has been restored.
		firstEdit.setText(owner.editConnName);
		secondEdit.setText(owner.editAddress);
		thirdEdit.setText(owner.editTcpPort);
		fourthEdit.setText(owner.editRack);
		fifthEdit.setText(owner.editSlot);
		checkBox.setChecked(owner.editConnHide);
		lastEdit.setText(owner.subtitle);
		resetButton.setEnabled(false);
	}
}
