/*
 * Validates and commits the edits made in an image-states property panel. apply parses every state
 * row's value and then the separate test value, stopping with a toast and CAN_NOT at the first bad
 * number. Only after both checks succeed does it rebuild the control's stateSettings from the
 * rows, copy the check box values into the control, record the saved snapshot through the
 * ChangeNotifier and reattach the control. Because parsing comes first, a failed parse leaves the
 * existing settings untouched.
 */
package com.pridarix.pridarix;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import java.util.ArrayList;

import app.changes.ChangeState;

class ApplyChangesAction implements ApplyCallback {
    final ImageStatesControl control;
    final Button applyButton;
    final View itemsContainer;
    final Activity activity;
    final EditText valueInput;
    final CheckBox markerCheck;
    final CheckBox flagCheck;

    @Override
    public ChangeState apply(int propsActivityFragmentOrderIndex) {
        // While this button is disabled the method reports WITHOUT_CHANGES and changes nothing.
        if (!applyButton.isEnabled())
            return ChangeState.WITHOUT_CHANGES;

        control.application.getPropsActivity().firstInvalidField = null;
        double d;
        ArrayList<Double> values = new ArrayList<>();
        String m;

        double testValueNumeric;
        boolean inBackground;

        // First pass only parses, so control state stays unchanged until every row holds a number;
        // rows lacking the image or value view are skipped in both passes.
        for (int i = 0; i < ((LinearLayout) itemsContainer).getChildCount(); i++) {
            View child = ((LinearLayout) itemsContainer).getChildAt(i);
            ImageView imgView = (ImageView)child.findViewById(R.id.imgView);
            final EditText inpStateValue = (EditText)child.findViewById(R.id.inpStateValue);

            if (imgView == null || inpStateValue == null)
                continue;

            try {
                // The field is recorded before parsing so the catch block can quote its text; for
                // example 'abc' gives the toast "'abc' " followed by the not_valid_int_error
                // string.
                control.application.getPropsActivity().firstInvalidField = inpStateValue;
                d = Double.parseDouble(inpStateValue.getText().toString());
            }
            catch (Exception ex) {
                m = String.format("'%s' %s", control.application.getPropsActivity().firstInvalidField.getText().toString(), this.activity.getString(R.string.not_valid_int_error));
                Toast.makeText(this.activity, m, Toast.LENGTH_LONG).show();
                return ChangeState.CAN_NOT;
            }

            values.add(d);
        }


        // Cleared after the row pass so no row field stays marked once the test value is checked.
        control.application.getPropsActivity().firstInvalidField = null;
        try {
            control.application.getPropsActivity().firstInvalidField = this.valueInput;
            testValueNumeric = Double.parseDouble(this.valueInput.getText().toString());
            control.application.getPropsActivity().firstInvalidField = null;
        } catch (Exception ex) {
            m = String.format("'%s' %s", control.application.getPropsActivity().firstInvalidField.getText().toString(), this.activity.getString(R.string.not_valid_float_error));
            Toast.makeText(this.activity, m, Toast.LENGTH_LONG).show();
            return ChangeState.CAN_NOT;
        }

        // Reached only after every parse succeeded; the list is rebuilt in the rows' current
        // order.
        control.stateSettings.clear();

        for (int i = 0; i < ((LinearLayout) itemsContainer).getChildCount(); i++) {
            View child = ((LinearLayout) itemsContainer).getChildAt(i);

            ImageView imgView = (ImageView)child.findViewById(R.id.imgView);
            EditText inpStateValue = (EditText)child.findViewById(R.id.inpStateValue);
            CheckBox chkIsAlarm = (CheckBox)child.findViewById(R.id.chkIsAlarm);
            EditText inpAlarmMessage = (EditText)child.findViewById(R.id.inpAlarmMessage);
            RadioButton rdConditionEqual = (RadioButton)child.findViewById(R.id.rdConditionEqual);
            RadioButton rdConditionGreater = (RadioButton)child.findViewById(R.id.rdConditionGreater);
            RadioButton rdConditionLess = (RadioButton)child.findViewById(R.id.rdConditionLess);
            ImageButton btnRotate = (ImageButton)child.findViewById(R.id.btnRotate);

            if (imgView == null || inpStateValue == null)
                continue;

            ParameterSettings ps1 = new ParameterSettings(control);
            ps1.name = imgView.getTag().toString();
            // This parse cannot fail, because the first pass already accepted the same text.
            ps1.value = Double.parseDouble(inpStateValue.getText().toString());
            ps1.required = chkIsAlarm.isChecked();
            // The alarm message is kept only for rows whose alarm box is ticked; other rows store
            // an empty string.
            if (ps1.required)
                ps1.defaultText = inpAlarmMessage.getText().toString();
            else
                ps1.defaultText = "";
            // The chosen condition radio is stored as a code in maxLength: equal gives 10, greater
            // 20, less 30; with none checked the field keeps its initial value.
            if (rdConditionEqual.isChecked())
                ps1.maxLength = 10;
            else if (rdConditionGreater.isChecked())
                ps1.maxLength = 20;
            else if (rdConditionLess.isChecked())
                ps1.maxLength = 30;
            // The rotate button's tag must hold an Integer, or this cast throws.
            ps1.position = (Integer) btnRotate.getTag();
            control.stateSettings.add(ps1);
        }

        control.connectionData.writable = this.markerCheck.isChecked();
        inBackground = flagCheck.isChecked();

        control.testValueNumeric = testValueNumeric;
        control.inBackground = inBackground;
        control.notifiedStateIndex = -1;

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard attached to the panel's window once the values are taken.
        imm.hideSoftInputFromWindow(itemsContainer.getWindowToken(), 0);

        // Records the committed values as the tracker's new baseline before the control is
        // reattached.
        stateTracker.markSaved();

        control.onAttach();

        // Passes on the group index this apply was called for, so the control can remember the
        // last group applied.
        control.setLastPropGroupEdited(propsActivityFragmentOrderIndex);

        return ChangeState.WHITH_CHANGES;
    }

    /**
     * Change tracker whose snapshot is refreshed after a successful apply.
     */
    final ChangeNotifier stateTracker;

    ApplyChangesAction(ImageStatesControl control, Button applyButton, View itemsContainer, Activity activity, EditText valueInput, CheckBox markerCheck, CheckBox flagCheck, ChangeNotifier stateTracker) {
        this.control = control;
        this.applyButton = applyButton;
        this.itemsContainer = itemsContainer;
        this.activity = activity;
        this.valueInput = valueInput;
        this.markerCheck = markerCheck;
        this.flagCheck = flagCheck;
        this.stateTracker = stateTracker;
    }
}
