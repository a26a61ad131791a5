/*
 * Validates the OPC UA connection form and, only when every check passes, copies the widget values
 * into the owning connection. Checks run in a fixed order: the timeout number parses, the name is
 * not empty, the name is not already used for this device type, and the timeout is within range.
 * The first failure shows a toast, records the offending field in the properties activity and
 * stops. On success the keyboard is hidden, the values are written and cached node ids are
 * dropped.
 */
package com.pridarix.pridarix;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import app.changes.ChangeState;

class ConnectionFormValidator2 implements ApplyCallback {
    final OpcUaConnection owner;
    /**
     * Holds the timeout text despite its name; its parsed value ends up in owner.timeoutMillis.
     */
    final EditText portField;
    final Activity activity;
    final EditText nameField;
    final ConnectionDevice connectionType;
    final View formView;
    final EditText hostField;
    final Spinner protocolSpinner;
    /**
     * Its trimmed text becomes owner.userName.
     */
    final EditText pathField;
    /**
     * Its trimmed text is encoded with PrefStore.encode and stored as owner.password.
     */
    final EditText keyField;
    /**
     * Its checked state is stored as owner.noRegisterNodes.
     */
    final CheckBox checkBoxA;
    /**
     * Its checked state is stored as owner.connected.
     */
    final CheckBox checkBoxB;
    /**
     * Its selected position is stored as owner.securityMode, while protocolSpinner's goes to
     * owner.authMode.
     */
    final Spinner groupSpinner;
    ConnectionFormValidator2(OpcUaConnection connection, EditText portText,
                                    Activity hostActivity, EditText nameText,
                                    ConnectionDevice device, View view,
                                    EditText hostText, Spinner firstSpinner,
                                    EditText pathText, EditText keyText, CheckBox box1,
                                    CheckBox box2, Spinner secondSpinner) {
        owner = connection;
        portField = portText;
        activity = hostActivity;
        nameField = nameText;
        connectionType = device;
        this.formView = view;
        hostField = hostText;
        protocolSpinner = firstSpinner;
        pathField = pathText;
        keyField = keyText;
        checkBoxA = box1;
        checkBoxB = box2;
        groupSpinner = secondSpinner;
    }
    /**
     * Validates the fields and copies them into owner. The first bad field gets a toast, becomes
     * firstInvalidField and returns CAN_NOT; success returns WHITH_CHANGES.
     */
    public ChangeState apply(int groupIndex) {
        int i;
        String errMsg;
        // Cleared first so a field left over from an earlier failed call is not reported when this
        // call fails on a different check.
        owner.application.getPropsActivity().firstInvalidField = null;
        try {
            // firstInvalidField is set before parsing so the catch can read the rejected text from it. It
            // is cleared once parsing succeeds.
            this.owner.application.getPropsActivity().firstInvalidField = portField;
            // This parsed value is later stored as owner.timeoutMillis.
            i = Integer.parseInt(portField.getText().toString());
            this.owner.application.getPropsActivity().firstInvalidField = null;
        } catch (NumberFormatException ex) {
            // Builds a message from the rejected text, e.g. "abc" gives "'abc' " followed by the
            // not-valid-int string.
            errMsg = String.format("'%s' %s",
                    this.owner.application.getPropsActivity().firstInvalidField.getText().toString(),
                    activity.getString(R.string.not_valid_int_error));
            Toast.makeText(activity, errMsg, Toast.LENGTH_LONG).show();
            return ChangeState.CAN_NOT;
        }
        String s = nameField.getText().toString();
        if (s.length() == 0) {
            this.owner.application.getPropsActivity().firstInvalidField = nameField;
            errMsg = this.activity
                    .getString(R.string.connection_empty_name_error);
            Toast.makeText(activity, errMsg, Toast.LENGTH_LONG).show();
            return ChangeState.CAN_NOT;
        }
        // Runs only after the empty check, so a blank name reports the empty-name message, not the
        // repeated-name one.
        if (owner.connection.isConnNameTaken(connectionType, s)) {
            this.owner.application.getPropsActivity().firstInvalidField = nameField;
            errMsg = this.activity
                    .getString(R.string.connection_repeated_name_error);
            Toast.makeText(activity, errMsg, Toast.LENGTH_LONG).show();
            return ChangeState.CAN_NOT;
        }

        // Bounds are inclusive: 500 and 10000 pass, 499 and 10001 fail. This check follows the
        // name checks, so an out-of-range timeout is reported only once the name is accepted.
        if (i > 10000 || i < 500)
        {
            errMsg = String.format(this.activity
                    .getString(R.string.timeout_out_limits), 500, 10000);
            Toast.makeText(this.activity, errMsg, Toast.LENGTH_LONG).show();
            this.owner.application.getPropsActivity().firstInvalidField = portField;
            return ChangeState.CAN_NOT;
        }
        // "input_method" is the input-method system service; the keyboard is hidden only after all
        // checks pass, so it stays open while the user fixes a field.
        InputMethodManager inputManager = (InputMethodManager) activity
                .getSystemService("input_method");
        if (inputManager != null)
        {
            inputManager.hideSoftInputFromWindow(formView.getWindowToken(), 0);
        }
        owner.connName = s;
        owner.opcUaUrl = hostField.getText().toString();
        // A changed URL discards the pending item and duplicate node lists unless a test is
        // running, in which case they are kept.
        if (!owner.opcUaUrl.equals(owner.savedUrl))
        {
            if (!owner.testRunning)
            {
                owner.pendingItems.clear();
                owner.duplicateNodes.clear();
            }
        }
        owner.authMode = protocolSpinner.getSelectedItemPosition();
        owner.userName = pathField.getText().toString()
                .trim();
        owner.password = PrefStore.encode(keyField.getText().toString().trim());
        owner.noRegisterNodes = checkBoxA.isChecked();
        owner.connected = checkBoxB.isChecked();
        owner.timeoutMillis = i;
        owner.securityMode = groupSpinner.getSelectedItemPosition();
        // Cached node ids are dropped on every successful apply, whether or not the URL changed.
        owner.nodeIdCache.clear();
        owner.setLastPropGroupEdited(groupIndex);
        return ChangeState.WHITH_CHANGES;
    }
}
