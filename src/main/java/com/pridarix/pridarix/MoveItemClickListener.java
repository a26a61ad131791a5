/*
 * Click handler for a move button in the text-states list. It takes the row from the button's tag,
 * shifts that row within the states container, refreshes the move buttons for the new order and
 * asks the notifier to recheck for changes.
 */
package com.pridarix.pridarix;

import android.view.View;
import android.widget.LinearLayout;

class MoveItemClickListener implements View.OnClickListener {
	final TextStatesView owner;
	final View statesContainer;
	final ChangeNotifier updater;

	MoveItemClickListener(TextStatesView owner, View statesContainer, ChangeNotifier updater)
	{
		this.owner = owner;
		this.statesContainer = statesContainer;
		this.updater = updater;
	}

	public void onClick(View v)
	{
		// Moves the button's row one place up; setUpDownStates disables this button on the first row.
		owner.application.getPropsActivity().hideKeyboard();
		View thisState = (View)v.getTag();
		int idx = ((LinearLayout)statesContainer).indexOfChild(thisState);
		((LinearLayout) statesContainer).removeView(thisState);
		((LinearLayout) statesContainer).addView(thisState, idx - 1);
		owner.setUpDownStates((LinearLayout)statesContainer);
		updater.checkChanged();
	}
}
