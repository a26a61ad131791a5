/*
 * Resets the default-panel write settings to stored values. It disables the reset button, checks
 * the radio for the stored write action and clears the checkbox.
 */
package com.pridarix.pridarix;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;

class RadioSelectionResetListener implements View.OnClickListener {
	final DefaultPanelSettings owner;
	final Button button;
	final RadioButton radio1;
	final RadioButton radio2;
	final RadioButton radio3;
	final CheckBox checkBox;

	RadioSelectionResetListener(DefaultPanelSettings owner, Button button, RadioButton radio1, RadioButton radio2, RadioButton radio3, CheckBox checkBox) {
		this.owner=owner;
		this.button=button;
		this.radio1=radio1;
		this.radio2=radio2;
		this.radio3=radio3;
		this.checkBox=checkBox;
	}

	@Override
	public void onClick(View v)
	{
		button.setEnabled(false);
		// Values 1 to 3 select the matching radio. Any other value leaves the radios as they are.
		switch (MainActivity.getWriteAction())
		{
			case 1:
				radio1.setChecked(true);
				break;
			case 2:
				radio2.setChecked(true);
				break;
			case 3:
				radio3.setChecked(true);
				break;
		}
		checkBox.setChecked(false);
	}
}
