/*
 * Forwards a click on a help view to its checkbox as a simulated click, so tapping the help
 * toggles the box.
 */
package com.pridarix.pridarix;

import android.view.View;
import android.widget.CheckBox;

class HelpClickListener implements View.OnClickListener
{
	final OpcUaConnection connection;
	final CheckBox chk;

	@Override
	public void onClick(View v) {
		chk.performClick();
	}

	HelpClickListener(OpcUaConnection opcUaConnection, CheckBox chkbox) {
		connection =opcUaConnection;
		chk=chkbox;
	}
}
