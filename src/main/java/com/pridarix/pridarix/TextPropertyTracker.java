/*
 * Enables Apply only while four text fields and a checkbox differ from the snapshot saved in the
 * first field's tag. markSaved must run before checkChanged.
 */
package com.pridarix.pridarix;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

class TextPropertyTracker implements ChangeNotifier {
	final ResizableControlView owner;
	final EditText edit1;
	final EditText edit2;
	final EditText edit3;
	final EditText edit4;
	final CheckBox checkBox;
	final Button applyButton;

	TextPropertyTracker(ResizableControlView owner, EditText edit1, EditText edit2, EditText edit3, EditText edit4, CheckBox checkBox, Button applyButton) {
		this.owner=owner;
		this.edit1=edit1;
		this.edit2=edit2;
		this.edit3=edit3;
		this.edit4=edit4;
		this.checkBox=checkBox;
		this.applyButton=applyButton;
	}

	@Override
	public void markSaved()
	{
		edit1.setTag(snapshotState());
		applyButton.setEnabled(false);
	}

	public String snapshotState() {
		// One field per line, then the checkbox as 1 or 0, e.g. fields 10, 20, 30, 40 ticked give
		// "10\n20\n30\n40\n1".
		return edit1.getText().toString() + "\n" + edit2.getText().toString() + "\n" + edit3.getText().toString() + "\n" + edit4.getText().toString() + "\n" + (checkBox.isChecked() ? "1" : "0");
	}

	@Override
	public void checkChanged()
	{
		// Suppose the saved state is "10", "20", "30", "40" with the box ticked. Unticking the box
		// then gives a different snapshot and enables Apply.
		applyButton.setEnabled(!edit1.getTag().equals(snapshotState()));
	}
}
