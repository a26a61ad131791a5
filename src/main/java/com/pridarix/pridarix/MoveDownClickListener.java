/*
 * Moves the row stored in the clicked button's tag one place down in statesContainer, then
 * refreshes the up/down controls and reports the change.
 */
package com.pridarix.pridarix;

import android.view.View;
import android.widget.LinearLayout;

class MoveDownClickListener implements View.OnClickListener {
	final TextStatesView owner;
	final View statesContainer;
	final ChangeNotifier updater;

	MoveDownClickListener(TextStatesView owner, View statesContainer, ChangeNotifier updater)
	{
		this.owner = owner;
		this.statesContainer = statesContainer;
		this.updater = updater;
	}

	public void onClick(View v)
	{
		// The keyboard is hidden before the move.
		owner.application.getPropsActivity().hideKeyboard();
		View thisState = (View)v.getTag();
		int idx = ((LinearLayout)statesContainer).indexOfChild(thisState);
		((LinearLayout) statesContainer).removeView(thisState);
		((LinearLayout) statesContainer).addView(thisState, idx + 1);
		owner.setUpDownStates((LinearLayout)statesContainer);
		updater.checkChanged();
	}
}
