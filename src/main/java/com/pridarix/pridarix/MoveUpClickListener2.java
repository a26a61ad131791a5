/*
 * Moves an editor row one slot up in its LinearLayout, then refreshes the up/down buttons and
 * rechecks for unsaved changes. The clicked button's tag holds the row.
 */
package com.pridarix.pridarix;

import android.view.View;
import android.widget.LinearLayout;

class MoveUpClickListener2 implements View.OnClickListener 
{
	final PropGroupsEditor control;
	final View container;
	final ChangeNotifier notifier;
	
	@Override
	public void onClick(View v)
	{
		// Hides the soft keyboard before the row moves.
		control.application.getPropsActivity().hideKeyboard();

		View row = (View)v.getTag();
		int index=((LinearLayout)container).indexOfChild(row);
		((LinearLayout)container).removeView(row);
		((LinearLayout)container).addView(row, index-1);
		control.setUpDownChannels((LinearLayout)container);
		notifier.checkChanged();
	}

	MoveUpClickListener2(PropGroupsEditor papTrendControl, View view, ChangeNotifier changeNotifier)
	{
	    control=papTrendControl;container=view;notifier=changeNotifier;
	}
}
