/*
 * Checked-change listener that shows the layout while the button is checked and hides it
 * otherwise, then re-checks the tracker. It reaches the props activity through owner.application.
 */
package com.pridarix.pridarix;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

class ToggleVisibilityListener2 implements CompoundButton.OnCheckedChangeListener {
	final ImageStatesControl owner;
	final RelativeLayout layout;
	final ChangeNotifier callback;
	
	/**
	 * Hides the keyboard before toggling the layout. The undo state is refreshed last.
	 */
	@Override
	public void onCheckedChanged (CompoundButton cb, boolean value) {
		owner.application.getPropsActivity().hideKeyboard();
		layout.setVisibility (value ? View.VISIBLE: View.GONE);
		callback.checkChanged();
	}
	
	ToggleVisibilityListener2 (ImageStatesControl owner, RelativeLayout layout, 
			ChangeNotifier callback) {
		this.owner = owner;
		this.layout = layout;
		this.callback = callback;
	}
}
