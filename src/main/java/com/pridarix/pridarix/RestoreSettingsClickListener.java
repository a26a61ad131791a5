/*
 * Reverts the connection form to the values kept on owner. savedName, savedAddress and savedPort
 * go into the three text fields, savedSwapWords, savedSwapBytes and savedConnHide set the three
 * checkboxes, and subtitle fills txtModbusProtocol. Then btnConfirmApply is disabled.
 */
package com.pridarix.pridarix;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

class RestoreSettingsClickListener implements View.OnClickListener {
	final ModbusConnectionControl owner;
	final EditText txtConnectionName;
	final EditText txtIPAddress;
	final EditText txtDeviceID;
	final CheckBox chkEnableDeviceID;
	final CheckBox chkEnableIPAddress;
	final CheckBox chkEnableConnectionName;
	final EditText txtModbusProtocol;
	final Button btnConfirmApply;

	/**
	 * The checkbox arguments come in the order connection name, device ID, IP address, which
	 * differs from the field order; callers must follow the parameter order.
	 */
	RestoreSettingsClickListener(ModbusConnectionControl owner, EditText txtConnectionName, EditText txtIPAddress, EditText txtDeviceID,
								 CheckBox chkEnableConnectionName, CheckBox chkEnableDeviceID, CheckBox chkEnableIPAddress,
								 EditText txtModbusProtocol,
								 Button btnConfirmApply) {
		this.owner = owner;
		this.txtConnectionName = txtConnectionName;
		this.txtIPAddress = txtIPAddress;
		this.txtDeviceID = txtDeviceID;
		this.chkEnableConnectionName = chkEnableConnectionName;
		this.chkEnableIPAddress = chkEnableIPAddress;
		this.chkEnableDeviceID = chkEnableDeviceID;
		this.txtModbusProtocol = txtModbusProtocol;
		this.btnConfirmApply = btnConfirmApply;
	}

	public void onClick(View v)
	{
		txtConnectionName.setText(owner.savedName);
		txtIPAddress.setText(owner.savedAddress);
		txtDeviceID.setText(owner.savedPort);
		// Each saved flag goes to one fixed box as written here, so swapping constructor arguments
		// would send flags to other boxes.
		chkEnableConnectionName.setChecked(owner.savedSwapWords);
		chkEnableDeviceID.setChecked(owner.savedSwapBytes);
		chkEnableIPAddress.setChecked(owner.savedConnHide);
		txtModbusProtocol.setText(owner.subtitle);
		btnConfirmApply.setEnabled(false);
	}
}
