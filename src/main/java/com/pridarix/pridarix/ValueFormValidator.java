/*
 * Validates and applies a device value's display and scaling settings. apply does nothing when the
 * apply button is disabled. Otherwise it parses the divider, then max and min if the range box is
 * checked, then the number of decimals. It then requires min below max and a non-zero divider.
 * Each failure shows a toast, leaves firstInvalidField on the field to fix and returns CAN_NOT. On
 * success it stores the values in the owner, hides the keyboard, marks the form saved, calls
 * onAttach and records the edited group.
 */
package com.pridarix.pridarix;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;
import app.changes.ChangeState;

class ValueFormValidator implements ApplyCallback {
    final DeviceSettings owner;
    final Button applyButton;
    final CheckBox hasRangeCheckBox;
    final EditText dividerField;
    final EditText maxField;
    final EditText minField;
    final EditText decimalsField;
    final Activity context;
    final EditText prefixField;
    final EditText suffixField;
    final EditText deviceAddressField;
    final Activity activity;
    final View rootView;
    final ChangeNotifier changeNotifier;

    ValueFormValidator(DeviceSettings owner,
                       Button applyButton,
                       CheckBox hasRangeCheckBox,
                       EditText dividerField,
                       EditText maxField,
                       EditText minField,
                       EditText decimalsField,
                       Activity context,
                       EditText prefixField,
                       EditText suffixField,
                       EditText deviceAddressField,
                       Activity activity,
                       View rootView,
                       ChangeNotifier changeNotifier) {
        this.owner = owner;
        this.applyButton = applyButton;
        this.hasRangeCheckBox = hasRangeCheckBox;
        this.dividerField = dividerField;
        this.maxField = maxField;
        this.minField = minField;
        this.decimalsField = decimalsField;
        this.context = context;
        this.prefixField = prefixField;
        this.suffixField = suffixField;
        this.deviceAddressField = deviceAddressField;
        this.activity = activity;
        this.rootView = rootView;
        this.changeNotifier = changeNotifier;
    }

    @Override
    public ChangeState apply(int i) {
        // A disabled apply button is taken to mean there is nothing to apply, so WITHOUT_CHANGES
        // is returned before any field is parsed.
        if (!applyButton.isEnabled()) {
            return ChangeState.WITHOUT_CHANGES;
        }

        boolean hasRange = hasRangeCheckBox.isChecked();
        // firstInvalidField always points at the field being parsed, so after a failure it names the
        // field that failed.
        owner.application.getPropsActivity().firstInvalidField = null;
        String errTxt;
        // Max and min are parsed only when the range box is checked. When it is unchecked they
        // stay 0, but they are then never compared or stored.
        double div = 0, max = 0, min = 0;
        int decimals = 0;
        // true once the integer field is parsed, so the error names the right number type
        boolean parsingInt = false;

        try {
            owner.application.getPropsActivity().firstInvalidField = dividerField;
            div = Double.parseDouble(owner.application.getPropsActivity().firstInvalidField.getText().toString());
            if (hasRange) {
                owner.application.getPropsActivity().firstInvalidField = maxField;
                max = Double.parseDouble(owner.application.getPropsActivity().firstInvalidField.getText().toString());
                owner.application.getPropsActivity().firstInvalidField = minField;
                min = Double.parseDouble(owner.application.getPropsActivity().firstInvalidField.getText().toString());
            }
            owner.application.getPropsActivity().firstInvalidField = decimalsField;
            parsingInt = true;
            decimals = Integer.parseInt(owner.application.getPropsActivity().firstInvalidField.getText().toString());
        } catch (Exception nfe) {
            errTxt = parsingInt ?
                    String.format("'%s' %s", owner.application.getPropsActivity().firstInvalidField.getText().toString(), context.getString(R.string.not_valid_int_error)) :
                    String.format("'%s' %s", owner.application.getPropsActivity().firstInvalidField.getText().toString(), context.getString(R.string.not_valid_float_error));
            Toast.makeText(context, errTxt, Toast.LENGTH_LONG).show();
            return ChangeState.CAN_NOT;
        }
        // Equal bounds are refused too, so min 10 with max 10 fails. The max field is the one
        // marked for correction.
        if (hasRange && min >= max) {
            owner.application.getPropsActivity().firstInvalidField = maxField;
            final String errorMessage = context.getResources().getString(R.string.maxminvalue_error);
            Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
            return ChangeState.CAN_NOT;
        }
        // The divider is checked after the range, so when both are wrong only the range error is
        // shown. Both 0 and -0.0 fail, because -0.0 == 0 is true.
        if (div == 0) {
            owner.application.getPropsActivity().firstInvalidField = dividerField;
            final String errorMessage = context.getResources().getString(R.string.dividernotzero_error);
            Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
            return ChangeState.CAN_NOT;
        }
        owner.preText = prefixField.getText().toString();
        owner.postText = suffixField.getText().toString();
        owner.connectionData.divider = div;
        // The decimals value is not range-checked, so a negative count is stored as given.
        owner.decimalPlaces = decimals;
        owner.testValue = deviceAddressField.getText().toString();
        // With the range unchecked, the earlier max and min stay stored; only writable turns
        // off.
        if (hasRange) {
            owner.connectionData.maxValue = max;
            owner.connectionData.minValue = min;
        }
        owner.connectionData.writable = hasRangeCheckBox.isChecked();
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        // The form is marked saved after every owner field is written and before onAttach, so the
        // saved snapshot matches the applied values.
        changeNotifier.markSaved();
        owner.onAttach();
        owner.setLastPropGroupEdited(i);
        return ChangeState.WHITH_CHANGES;
    }
}
