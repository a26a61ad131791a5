/*
 * Validates a connection address as it is typed and colours the field by the result. After each
 * edit it asks the change tracker to recheck whether Apply should be enabled.
 */
package com.pridarix.pridarix;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.widget.EditText;
import android.widget.Spinner;

class InputValidationWatcher implements TextWatcher {
	final AppState owner;
	final Spinner typeSpinner;
	final Spinner subtypeSpinner;
	final EditText valueEdit;
	final ControlState item;
	final ChangeNotifier tracker;

	InputValidationWatcher(AppState owner, Spinner typeSpinner, Spinner subtypeSpinner, EditText valueEdit, ControlState item, ChangeNotifier tracker) {
		this.owner=owner;
		this.typeSpinner=typeSpinner;
		this.subtypeSpinner=subtypeSpinner;
		this.valueEdit=valueEdit;
		this.item=item;
		this.tracker=tracker;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{

		int typeFirstIndex=typeSpinner.getSelectedItemPosition();
		// The type position must fall inside the connection list and a subtype must be selected;
		// otherwise the field turns red. For example, position 2 with two connections turns it
		// red.
		if (typeFirstIndex<AppState.connections.size() && subtypeSpinner.getSelectedItemPosition()!=-1)
		{
			// The address is checked against the first element of the selected subtype's pair.
			// That pair comes from the chosen connection's data types for this item's visibility.
			if (AppState.connections.get(typeFirstIndex).isValidAddress(valueEdit.getText().toString(),AppState.connections.get(typeFirstIndex).getDataTypes(item.visible).get(subtypeSpinner.getSelectedItemPosition()).first))
			{
				valueEdit.setBackgroundResource(R.drawable.prop_input_back);
			}
			else
			{
				valueEdit.setBackgroundResource(R.drawable.border_black_red);
			}
		}
		else
		{
			valueEdit.setBackgroundResource(R.drawable.border_black_red);
		}
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		tracker.checkChanged();
	}
}
