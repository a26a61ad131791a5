package com.pridarix.pridarix;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Locale;

/**
 * Resets a variable's connection form to the item's stored values. It rebuilds the connection
 * list, reselects the item's connection and restores the address, variable label and string
 * length. It then disables Apply.
 */
class ResetFormClickListener2 implements View.OnClickListener {
	final AppState owner;
	final Class[] cachedClass;
	final Spinner typeSpinner;
	final Activity activity;
	final ControlState item;
	final EditText nameEdit;
	final String prefix;
	final TextView prefixLabel;
	final EditText indexEdit;
	final Button applyButton;

	ResetFormClickListener2(AppState owner, Class[] cachedClass, Spinner typeSpinner, Activity activity, ControlState item, EditText nameEdit, String prefix, TextView prefixLabel, EditText indexEdit, Button applyButton) {
		this.owner=owner;
		this.cachedClass=cachedClass;
		this.typeSpinner=typeSpinner;
		this.activity=activity;
		this.item=item;
		this.nameEdit=nameEdit;
		this.prefix=prefix;
		this.prefixLabel=prefixLabel;
		this.indexEdit=indexEdit;
		this.applyButton=applyButton;
	}

	@Override
	public void onClick(View v)
	{
		// Clears slot 0 of the one-element array, so any other holder of this array sees null.
		cachedClass[0] = null;
		typeSpinner.setAdapter(owner.createConnAdapter(activity));
		AppState.selectConnection(typeSpinner,item.connectionName);
		nameEdit.setText(item.deviceAddress);
		// The label shows the prefix plus the variable name, or stays empty when there is no name.
		// The tag keeps the bare name, null included.
		String value=item.variableName!=null ? prefix+item.variableName : "";
		prefixLabel.setText(value);
		prefixLabel.setTag(item.variableName);
		// Locale.UK keeps plain digits, so 12 gives "12".
		indexEdit.setText(String.format(Locale.UK, "%d", item.stringLength));
		applyButton.setEnabled(false);
	}
}
