/*
 * Validates and applies an S7 connection's properties form. apply first parses port, rack, slot
 * and timeout as integers. It then checks that the name is non-empty and not reported as taken,
 * and then range-checks the numbers. The first failure shows a toast, leaves firstInvalidField on
 * the field to correct and returns CAN_NOT with the owner unchanged. Only when every check passes
 * is the keyboard hidden and every value written to the owner.
 */
package com.pridarix.pridarix;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;
import app.changes.ChangeState;

class ConnectionFormValidator implements ApplyCallback {
    final S7ConnectionControl owner;
    final EditText portField;
    final EditText rackField;
    final EditText slotField;
    final EditText timeoutField;
    final Activity context;
    final EditText nameField;
    final ConnectionDevice connectionSpec;
    final View rootView;
    final EditText addressField;
    final CheckBox cbField;

    ConnectionFormValidator(S7ConnectionControl owner,
                            EditText portField,
                            EditText rackField,
                            EditText slotField,
                            EditText timeoutField,
                            Activity context,
                            EditText nameField,
                            ConnectionDevice connectionSpec,
                            View rootView,
                            EditText addressField,
                            CheckBox cbField) {
        this.owner = owner;
        this.portField = portField;
        this.rackField = rackField;
        this.slotField = slotField;
        this.timeoutField = timeoutField;
        this.context = context;
        this.nameField = nameField;
        this.connectionSpec = connectionSpec;
        this.rootView = rootView;
        this.addressField = addressField;
        this.cbField = cbField;
    }

    @Override
    public ChangeState apply(int i) {
        // The marker is reset first, so a field left over from an earlier failed apply is not
        // reported when this one succeeds.
        owner.application.getPropsActivity().firstInvalidField = null;
        int port, rack, slot, timeout;
        // Before each parse, firstInvalidField is pointed at the field about to be read, so the
        // catch can quote that field's text. For example, a rack of "1a" fails on the second
        // parse, and the toast shows '1a' followed by the not-valid-integer message.
        try {
            owner.application.getPropsActivity().firstInvalidField = portField;
            port = Integer.parseInt(owner.application.getPropsActivity().firstInvalidField.getText().toString());
            owner.application.getPropsActivity().firstInvalidField = rackField;
            rack = Integer.parseInt(owner.application.getPropsActivity().firstInvalidField.getText().toString());
            owner.application.getPropsActivity().firstInvalidField = slotField;
            slot = Integer.parseInt(owner.application.getPropsActivity().firstInvalidField.getText().toString());
            owner.application.getPropsActivity().firstInvalidField = timeoutField;
            timeout = Integer.parseInt(owner.application.getPropsActivity().firstInvalidField.getText().toString());
            // This line is reached only when all four fields parse, so the marker is cleared
            // again.
            owner.application.getPropsActivity().firstInvalidField = null;
        } catch (java.lang.NumberFormatException nfe){
            final String errorMessage = String.format("'%s' %s", owner.application.getPropsActivity().firstInvalidField.getText().toString(), context.getString(R.string.not_valid_int_error));
            Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
            return ChangeState.CAN_NOT;
        }

        String dataTextName = nameField.getText().toString();
        // The name is not trimmed, so a name made only of spaces passes this check and is stored
        // as typed.
        if (dataTextName.length() == 0) {
            owner.application.getPropsActivity().firstInvalidField = nameField;
            final String errorMessage = context.getString(R.string.connection_empty_name_error);
            Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
            return ChangeState.CAN_NOT;
        }
        // Whether a name is taken is decided by the connection list through isConnNameTaken, which
        // is given this connection's spec together with the typed name.
        if (owner.connection.isConnNameTaken(connectionSpec, dataTextName)) {
            owner.application.getPropsActivity().firstInvalidField=nameField;
            final String errorMessage = context.getString(R.string.connection_repeated_name_error);
            Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
            return ChangeState.CAN_NOT;
        }
        // Only the first limit that fails is reported. Rack and slot may be at most 32, and port
        // from 1 to 65535.
        if (rack > 32) {
            final String errorMessage = context.getString(R.string.s7_rack_to_big);
            Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
            owner.application.getPropsActivity().firstInvalidField=rackField;
            return ChangeState.CAN_NOT;
        } else if (slot > 32) {
            final String errorMessage = context.getString(R.string.slot_to_big);
            Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
            owner.application.getPropsActivity().firstInvalidField=slotField;
            return ChangeState.CAN_NOT;
        } else if (port > 65535 || port < 1) {
            final String errorMessage = context.getString(R.string.tcp_port_to_big);
            Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
            owner.application.getPropsActivity().firstInvalidField=portField;
            return ChangeState.CAN_NOT;
        }
        // The timeout must be between 500 and 10000 inclusive. The same two bounds are formatted
        // into the message, so an input such as 499 or 10001 is refused with both limits named.
        if (timeout > 10000 || timeout < 500) {
            final String errorMessage = String.format(context.getString(R.string.timeout_out_limits), 500, 10000);
            Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
            owner.application.getPropsActivity().firstInvalidField = timeoutField;
            return ChangeState.CAN_NOT;
        }

        // The keyboard is hidden only on success. After a refusal it stays up so the marked field
        // can be corrected.
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        // Every value is written together, only after all checks pass, so a refused apply never
        // leaves the owner partly updated. The address text is stored as typed, with no check.
        owner.connName = dataTextName;
        owner.address = addressField.getText().toString();
        owner.tcpPort=port;
        owner.rack=rack;
        owner.slot=slot;
        owner.connected = cbField.isChecked();
        owner.timeoutMillis=timeout;
        // The index of the group that was just applied is stored as the last edited property
        // group.
        owner.setLastPropGroupEdited(i);
        return ChangeState.WHITH_CHANGES;
    }
}
