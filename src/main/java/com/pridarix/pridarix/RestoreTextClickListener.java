/*
 * Puts the owner's current text from getText() back into txtLabelText and disables btnRestoreText.
 */
package com.pridarix.pridarix;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

class RestoreTextClickListener implements View.OnClickListener {
	final LabelControl owner;
	final EditText txtLabelText;
	final Button btnRestoreText;

	RestoreTextClickListener(LabelControl owner, EditText txtLabelText, Button btnRestoreText) {
		this.owner = owner;
		this.txtLabelText = txtLabelText;
		this.btnRestoreText = btnRestoreText;
	}

	public void onClick(View v)
	{
		txtLabelText.setText(owner.getText());
		btnRestoreText.setEnabled(false);
	}
}
