/*
 * Forwards a click on another view to a checkbox, which toggles it and runs its click listeners as
 * a tap would.
 */
package com.pridarix.pridarix;

import android.view.View;
import android.widget.CheckBox;

class ProxyClickListener implements View.OnClickListener {
	final ModbusConnectionControl owner;
	final CheckBox checkBox;

	ProxyClickListener(ModbusConnectionControl owner, CheckBox checkBox) {
		this.owner=owner;
		this.checkBox=checkBox;
	}

	@Override
	public void onClick(View v)
	{
		checkBox.performClick();
	}
}
