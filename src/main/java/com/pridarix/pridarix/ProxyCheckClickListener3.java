/*
 * Click listener that passes a click on another view to the checkbox, which toggles it and runs
 * its own listeners.
 */
package com.pridarix.pridarix;

import android.view.View;
import android.widget.CheckBox;

class ProxyCheckClickListener3 implements View.OnClickListener
{
	final EipConnection owner;
	final CheckBox checkBox;

	@Override
	public void onClick(View v)
	{
		checkBox.performClick();
	}
	ProxyCheckClickListener3(EipConnection _owner, CheckBox _checkBox)
	{
	    super();
		owner = _owner;
		checkBox = _checkBox;
	}
}
