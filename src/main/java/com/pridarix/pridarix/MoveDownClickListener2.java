/*
 * Moves an editor row one slot down in its LinearLayout, then refreshes the rows' up/down states
 * and rechecks for unsaved changes. The clicked button's tag holds its row.
 */
package com.pridarix.pridarix;

import android.view.View;
import android.widget.LinearLayout;

class MoveDownClickListener2 implements View.OnClickListener
{
    final ImageStatesControl control;
	final View container;
	final ChangeNotifier notifier;

	@Override
	public void onClick(View v) {
		// The keyboard is hidden before the row moves.
		control.application.getPropsActivity().hideKeyboard();

		View row = (View)v.getTag();
		int index=((LinearLayout)container).indexOfChild(row);
		((LinearLayout)container).removeView(row);
		((LinearLayout)container).addView(row, index+1);
		control.setUpDownStates((LinearLayout)container);
		notifier.checkChanged();
	}

	MoveDownClickListener2(ImageStatesControl panImageStatesControl, View hostView, ChangeNotifier changeNotifier)
	{
	    control=panImageStatesControl;container=hostView;notifier=changeNotifier;
	}
}
