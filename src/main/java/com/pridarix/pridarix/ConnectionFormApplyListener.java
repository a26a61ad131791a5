/*
 * Applies the EtherNet/IP connection form to an EipConnection. It parses the port, timeout and
 * slot, then checks the name and the ranges in a fixed order and reports only the first failure.
 * Each failure sets firstInvalidField, shows a toast and returns CAN_NOT, and nothing is copied.
 * Only when every check passes does it hide the keyboard, copy all fields into the owner and
 * return WHITH_CHANGES. No enabled-button test comes first, so every call validates the whole
 * form.
 */
package com.pridarix.pridarix;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import app.changes.ChangeState;

/**
 * Validates the EtherNet/IP connection form like ApplyListener, plus the slot, and copies it into
 * the owner only when every check passes.
 */
class ConnectionFormApplyListener implements ApplyCallback {
    final EipConnection owner;
    final EditText portInput;
    final EditText timeoutInput;
    final EditText slotInput;
    final Activity parentActivity;
    final EditText nameInput;
    final ConnectionDevice connection;
    final View focusView;
    final EditText addressInput;
    final CheckBox connHideCheckBox;
    final CheckBox micro800CheckBox;

    @Override
    public ChangeState apply(int i) {
        int portNumber;
        int timeoutValue;
        int slotNumber;
        PropsActivity props = owner.application.getPropsActivity();
        try {
            // firstInvalidField is set before each parse, so when a parse throws it already names
            // the bad field and the catch can quote that field's text. For example, a timeout of
            // "5s" fails at the second parse and its toast quotes "5s".
            props.firstInvalidField = portInput;
            portNumber = Integer.parseInt(portInput.getText().toString());
            props.firstInvalidField = timeoutInput;
            timeoutValue = Integer.parseInt(timeoutInput.getText().toString());
            props.firstInvalidField = slotInput;
            slotNumber = Integer.parseInt(slotInput.getText().toString());
            // Cleared once all three numbers parse.
            props.firstInvalidField = null;
        } catch (NumberFormatException e) {
            Toast.makeText(parentActivity, String.format("'%s' %s", props.firstInvalidField.getText().toString(), parentActivity.getString(R.string.not_valid_int_error)), Toast.LENGTH_LONG).show();
            return ChangeState.CAN_NOT;
        }
        String connectionName = nameInput.getText().toString();
        // The checks run in order: empty name, taken name, port, slot, then timeout.
        if (connectionName.length() == 0) {
            props.firstInvalidField = nameInput;
            Toast.makeText(parentActivity, parentActivity.getString(R.string.connection_empty_name_error), Toast.LENGTH_LONG).show();
            return ChangeState.CAN_NOT;
        } else if (owner.connection.isConnNameTaken(connection, connectionName)) {
            props.firstInvalidField = nameInput;
            Toast.makeText(parentActivity, parentActivity.getString(R.string.connection_repeated_name_error), Toast.LENGTH_LONG).show();
            return ChangeState.CAN_NOT;
        } else if (portNumber > 65535 || portNumber < 1) {
            props.firstInvalidField = portInput;
            Toast.makeText(parentActivity, parentActivity.getString(R.string.tcp_port_to_big), Toast.LENGTH_LONG).show();
            return ChangeState.CAN_NOT;
        } else if (slotNumber > 32) {
            props.firstInvalidField = slotInput;
            Toast.makeText(parentActivity, parentActivity.getString(R.string.slot_to_big), Toast.LENGTH_LONG).show();
            return ChangeState.CAN_NOT;
        } else if (timeoutValue > 10000 || timeoutValue < 500) {
            props.firstInvalidField = timeoutInput;
            Toast.makeText(parentActivity, String.format(parentActivity.getString(R.string.timeout_out_limits), 500, 10000), Toast.LENGTH_LONG).show();
            return ChangeState.CAN_NOT;
        }
        ((InputMethodManager) parentActivity.getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        // Reached only when every check has passed, so the owner is never partly updated.
        owner.connName = connectionName;
        owner.address = addressInput.getText().toString();
        owner.tcpPort = portNumber;
        owner.slot = slotNumber;
        owner.connected = connHideCheckBox.isChecked();
        owner.micro800 = micro800CheckBox.isChecked();
        owner.timeoutMillis = timeoutValue;
        // Records which property group was applied.
        owner.setLastPropGroupEdited(i);
        return ChangeState.WHITH_CHANGES;
    }

    ConnectionFormApplyListener(EipConnection parent, EditText port, EditText timeout, EditText slot, Activity activity, EditText name, ConnectionDevice connectionDevice, View view, EditText address, CheckBox connHide, CheckBox micro800) {
        owner = parent;
        portInput = port;
        timeoutInput = timeout;
        slotInput = slot;
        parentActivity = activity;
        nameInput = name;
        connection = connectionDevice;
        focusView = view;
        addressInput = address;
        connHideCheckBox = connHide;
        micro800CheckBox = micro800;
    }
}
