/*
 * Tracks whether a property group's fields differ from their last saved state and enables Apply
 * only when they do. markSaved stores a snapshot string in edit1's tag. checkChanged rebuilds the
 * snapshot and compares it with that tag, so markSaved must run before the first checkChanged.
 */
package com.pridarix.pridarix;

import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

class NumericPropertyTracker implements ChangeNotifier
{

	@Override
	public void markSaved()
	{
		// edit1's tag holds the saved snapshot, so anything else writing that tag changes what
		// checkChanged compares against.
		edit1.setTag(snapshotState());
		applyButton.setEnabled(false);
	}

	public String snapshotState() {
		// Values are joined with line breaks, so "1"+"23" and "12"+"3" differ. Both colour views
		// need ColorDrawable backgrounds.
		return edit1.getText().toString() + "\n" + edit2.getText().toString() + "\n" + edit3.getText().toString() + "\n" + edit4.getText().toString() + "\n" + checkBox.isChecked()+spinner.getSelectedItemPosition()+((ColorDrawable) colorView.getBackground()).getColor()+"\n"+nameEdit.getText().toString()+"\n"+((ColorDrawable) colorView2.getBackground()).getColor();
	}

	final PropGroupsEditor owner;
	final EditText edit1;
	final EditText edit2;
	final EditText edit3;
	final EditText edit4;
	final CheckBox checkBox;
	final Spinner spinner;
	final TextView colorView;
	final EditText nameEdit;
	final TextView colorView2;
	final Button applyButton;

	NumericPropertyTracker(PropGroupsEditor owner, EditText edit1, EditText edit2, EditText edit3, EditText edit4, CheckBox checkBox, Spinner spinner, TextView colorView, EditText nameEdit, TextView colorView2, Button applyButton) {
		this.owner=owner;
		this.edit1=edit1;
		this.edit2=edit2;
		this.edit3=edit3;
		this.edit4=edit4;
		this.checkBox=checkBox;
		this.spinner=spinner;
		this.colorView=colorView;
		this.nameEdit=nameEdit;
		this.colorView2=colorView2;
		this.applyButton=applyButton;
	}

	@Override
	public void checkChanged()
	{
		// Any difference, such as one digit in edit3 or a new colour, enables the button.
		// Restoring the saved values disables it again.
		applyButton.setEnabled(!edit1.getTag().equals(snapshotState()));
	}
}
