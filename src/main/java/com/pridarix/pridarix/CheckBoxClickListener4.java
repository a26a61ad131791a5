/*
 * Click listener that hides the props activity's keyboard and then passes the click on to the
 * checkbox, which toggles it.
 */
package com.pridarix.pridarix;

import android.view.View;
import android.widget.CheckBox;

class CheckBoxClickListener4 implements View.OnClickListener
{
	final ImageStatesControl owner;
	final CheckBox checkBox;

	@Override
	public void onClick(View v)
	{
		owner.application.getPropsActivity().hideKeyboard();
		checkBox.performClick();
	}
	CheckBoxClickListener4(ImageStatesControl _owner, CheckBox _checkBox)
	{
	    super();
		owner = _owner;
		checkBox = _checkBox;
	}
}
