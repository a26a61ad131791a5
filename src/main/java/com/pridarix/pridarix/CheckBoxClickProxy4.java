/*
 * Forwards a click on any view to chk.performClick(), so a tap elsewhere toggles the checkbox and
 * runs its listeners.
 */
package com.pridarix.pridarix;

import android.view.View;
import android.widget.CheckBox;

class CheckBoxClickProxy4 implements View.OnClickListener {
	final CheckBox chk;

	final DefaultPanelSettings settingsControl;

    CheckBoxClickProxy4(DefaultPanelSettings settingsControl, CheckBox chk) {
		this.settingsControl = settingsControl;
		this.chk = chk;
    }

    @Override
    public void onClick(View arg0) {
          chk.performClick();
    }
}
