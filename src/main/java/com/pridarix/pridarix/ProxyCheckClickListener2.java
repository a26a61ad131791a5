/*
 * Forwards a click on another view to a checkbox after hiding the keyboard.
 */
package com.pridarix.pridarix;

import android.view.View;
import android.widget.CheckBox;

class ProxyCheckClickListener2 implements View.OnClickListener {
	final ImageStatesControl owner;
	final CheckBox checkBox;

	ProxyCheckClickListener2(ImageStatesControl owner, CheckBox checkBox) {
		this.owner=owner;
		this.checkBox=checkBox;
	}

	@Override
	public void onClick(View v)
	{
		// The keyboard is hidden before the checkbox toggles.
		owner.application.getPropsActivity().hideKeyboard();
		// performClick toggles the box and runs its click listeners, as a real tap would.
		checkBox.performClick();
	}
}
