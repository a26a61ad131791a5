/*
 * Moves an image-state row one place up when its button is clicked, after hiding the keyboard. It
 * then has the owning control refresh its up and down buttons and the notifier recheck for
 * changes.
 */
package com.pridarix.pridarix;

import android.view.View;
import android.widget.LinearLayout;

class MoveUpClickListener implements View.OnClickListener
{
    final ImageStatesControl control;
	final View container;
	final ChangeNotifier notifier;

	@Override
	public void onClick(View v) {
		control.application.getPropsActivity().hideKeyboard();

		// The button's tag holds its row, which moves one place up.
		View row = (View)v.getTag();
		int index=((LinearLayout)container).indexOfChild(row);
		((LinearLayout)container).removeView(row);
		((LinearLayout)container).addView(row, index-1);
		control.setUpDownStates((LinearLayout)container);
		notifier.checkChanged();
	}

	MoveUpClickListener(ImageStatesControl panImageStatesControl, View hostView, ChangeNotifier changeNotifier)
	{
	    control=panImageStatesControl;container=hostView;notifier=changeNotifier;
	}
}
