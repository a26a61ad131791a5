/*
 * Validates the edited Modbus connection properties and, only when every check passes, copies them
 * into the owning ModbusConnectionControl. apply parses port and timeout first, then checks the
 * name, the port range and the timeout range in that order. It stops at the first failure with a
 * toast and ChangeState.CAN_NOT. The failing input is left in the props activity's
 * firstInvalidField.
 */
package com.pridarix.pridarix;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import app.changes.ChangeState;

class ApplyListener implements ApplyCallback {
    final ModbusConnectionControl owner;
    final EditText portInput;
    final EditText timeoutInput;
    final ConnectionDevice connection;
    final EditText nameInput;
    final EditText hostInput;
    final CheckBox wordSwapCheckBox;
    final CheckBox byteSwapCheckBox;
    final CheckBox suffixCheckBox;
    final View focusView;
    final Activity parentActivity;

    @Override
    public ChangeState apply(int i) {
        int portNumber;
        int timeoutValue;
        owner.application.getPropsActivity().firstInvalidField = null;
        try {
            // firstInvalidField is set to each input just before it is parsed, so the catch block
            // knows which field held the bad text; port "502" with timeout "abc" leaves it on
            // timeoutInput.
            owner.application.getPropsActivity().firstInvalidField = portInput;
            portNumber = Integer.parseInt(portInput.getText().toString());
            owner.application.getPropsActivity().firstInvalidField = timeoutInput;
            timeoutValue = Integer.parseInt(timeoutInput.getText().toString());
            owner.application.getPropsActivity().firstInvalidField = null;
        } catch (NumberFormatException e) {
            // The toast quotes the rejected text from whichever field was flagged when parseInt
            // threw.
            Toast.makeText(parentActivity, String.format("'%s' %s", new Object[]{owner.application.getPropsActivity().firstInvalidField.getText().toString(), parentActivity.getString(R.string.not_valid_int_error)}), Toast.LENGTH_LONG).show();
            return ChangeState.CAN_NOT;
        }
        String connectionName = nameInput.getText().toString();
        // The name must be non-empty and must not be reported as taken by isConnNameTaken, which
        // is given the connection being edited.
        if (connectionName.length() == 0) {
            owner.application.getPropsActivity().firstInvalidField = nameInput;
            Toast.makeText(parentActivity, parentActivity.getString(R.string.connection_empty_name_error), Toast.LENGTH_LONG).show();
            return ChangeState.CAN_NOT;
        } else if (owner.connection.isConnNameTaken(connection, connectionName)) {
            owner.application.getPropsActivity().firstInvalidField = nameInput;
            Toast.makeText(parentActivity, parentActivity.getString(R.string.connection_repeated_name_error), Toast.LENGTH_LONG).show();
            return ChangeState.CAN_NOT;
        } else if (portNumber > 65535 || portNumber < 1) {
            Toast.makeText(parentActivity, parentActivity.getString(R.string.tcp_port_to_big), Toast.LENGTH_LONG).show();
            owner.application.getPropsActivity().firstInvalidField = portInput;
            return ChangeState.CAN_NOT;
        } else if (timeoutValue > 10000 || timeoutValue < 500) {
            Toast.makeText(parentActivity, String.format(parentActivity.getString(R.string.timeout_out_limits), Integer.valueOf(500), Integer.valueOf(10000)), Toast.LENGTH_LONG).show();
            owner.application.getPropsActivity().firstInvalidField = timeoutInput;
            return ChangeState.CAN_NOT;
        } else {
            ((InputMethodManager) parentActivity.getSystemService("input_method")).hideSoftInputFromWindow(focusView.getWindowToken(), 0);
            owner.connName = connectionName;
            owner.host = hostInput.getText().toString();
            owner.tcpPort = portNumber;
            owner.swapWords = wordSwapCheckBox.isChecked();
            owner.swapBytes = byteSwapCheckBox.isChecked();
            owner.connected = suffixCheckBox.isChecked();
            owner.timeoutMillis = timeoutValue;
            // Records i as the property group last edited before reporting the change.
            owner.setLastPropGroupEdited(i);
            return ChangeState.WHITH_CHANGES;
        }
    }

    /**
     * The three check boxes map, in order, to word swap, byte swap and the owner's connected flag.
     */
    ApplyListener(ModbusConnectionControl parent, EditText port, EditText timeout, Activity activity, EditText name, ConnectionDevice connectionDevice, View view, EditText host, CheckBox checkBox, CheckBox checkBox2, CheckBox checkBox3) {
        owner = parent;
        portInput = port;
        timeoutInput = timeout;
        parentActivity = activity;
        nameInput = name;
        connection = connectionDevice;
        focusView = view;
        hostInput = host;
        wordSwapCheckBox = checkBox;
        byteSwapCheckBox = checkBox2;
        suffixCheckBox = checkBox3;
    }
}
