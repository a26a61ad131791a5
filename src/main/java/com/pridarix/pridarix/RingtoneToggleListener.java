/*
 * Checked-change listener shared by the sound page's alarm and vibrate boxes. It re-checks the
 * tracker first, then shows the alarm-sound section only while that box is checked. It reads the
 * box itself rather than the value argument.
 */
package com.pridarix.pridarix;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

class RingtoneToggleListener implements CompoundButton.OnCheckedChangeListener {
	final DefaultPanelSettings owner;
	final ChangeNotifier callback;
	final RelativeLayout layout;
	final CheckBox checkBox;
	
	@Override
	public void onCheckedChanged (CompoundButton cb, boolean value) {
		callback.checkChanged();				
		layout.setVisibility (checkBox.isChecked() ? View.VISIBLE: View.GONE);
	}

	
	RingtoneToggleListener (DefaultPanelSettings owner, ChangeNotifier callback, 
			RelativeLayout relLayAlarmSound, CheckBox chkAlarmSoundOn) {
		this.owner = owner;
		this.callback = callback;
		this.layout = relLayAlarmSound;
		this.checkBox = chkAlarmSoundOn;
	}
}
