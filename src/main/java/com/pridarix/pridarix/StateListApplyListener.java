/*
 * Apply step for a list of text states. Each container row that has both a state-text and a
 * state-value field becomes one PropValues entry on the owning TextStatesView. Every value is
 * checked in a first pass before owner.states is cleared and rebuilt in a second, so a bad number
 * returns CAN_NOT while the old states are still intact. The two check boxes and the numeric input
 * are then copied to the owner, the alarm index is reset and onAttach re-runs.
 */
package com.pridarix.pridarix;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import app.changes.ChangeState;

class StateListApplyListener implements ApplyCallback
{
    final TextStatesView owner;
    final Button applyButton;
    final View stateContainer;
    final Activity activity;
    final EditText floatInput;
    final CheckBox invertBox;
    final CheckBox toggleBox;
    final ChangeNotifier saver;

    StateListApplyListener(TextStatesView stateList, Button apply, View container, Activity act, EditText float2, CheckBox check, CheckBox check2, ChangeNotifier changeListener)
    {
        owner = stateList;
        applyButton = apply;
        stateContainer = container;
        activity = act;
        floatInput = float2;
        invertBox = check;
        toggleBox = check2;
        saver = changeListener;
    }

    @Override
    public ChangeState apply(int i)
    {
        EditText alarmMessage;
        if (!applyButton.isEnabled())
            return ChangeState.WITHOUT_CHANGES;
        owner.application.getPropsActivity().firstInvalidField = null;
        List infStateNumbers = new ArrayList<>();
        int pos = 0;
        EditText stateValue, stateText;
        CheckBox alarmCheckbox;
        RadioButton radioButton, radioButton2, radioButton3;

        // First pass: a row lacking either field is skipped, and each state value is parsed only
        // to check it.
        while (pos < ((LinearLayout)stateContainer).getChildCount())
        {
            final View strayRow = ((LinearLayout)stateContainer).getChildAt(pos);
            stateText = (EditText) strayRow.findViewById(R.id.inpStateText);
            stateValue = (EditText) strayRow.findViewById(R.id.inpStateValue);

            if ((stateText != null) && (stateValue != null)) {
                try {
                    // firstInvalidField is set before parsing so the toast quotes the failing
                    // row's value. The message uses the not_valid_int_error text.
                    owner.application.getPropsActivity().firstInvalidField = stateValue;
                    double rele = Double.parseDouble(stateValue.getText().toString());
                    infStateNumbers.add(rele);
                } catch (Exception e) {
                    String mes = String.format("'%s' %s", new Object[]{
                            owner.application.getPropsActivity().firstInvalidField.getText().toString(),
                            activity.getString(R.string.not_valid_int_error)});
                    Toast.makeText(activity, mes, Toast.LENGTH_LONG).show();
                    return ChangeState.CAN_NOT;
                }
            }

            pos++;
        }

        double lessThan;
        owner.application.getPropsActivity().firstInvalidField = null;
        try {
            // The numeric input is checked only after all rows, so a row error is reported first.
            owner.application.getPropsActivity().firstInvalidField = floatInput;
            double value = Double.parseDouble(floatInput.getText().toString());
            lessThan = value;
        } catch (Exception e) {
            String mes = String.format("'%s' %s", new Object[]{owner.application.getPropsActivity().firstInvalidField.getText().toString(),
                    activity.getString(R.string.not_valid_float_error)});
            Toast.makeText(activity, mes, Toast.LENGTH_LONG).show();
            return ChangeState.CAN_NOT;
        }

        // Reached only when every value has parsed, so the states are replaced as a whole.
        owner.states.clear();

        int C = 0;

        while (C < ((LinearLayout)stateContainer).getChildCount()) {
            final View h = ((LinearLayout)stateContainer).getChildAt(C);
            stateText = (EditText) h.findViewById(R.id.inpStateText);
            stateValue = (EditText) h.findViewById(R.id.inpStateValue);
            alarmCheckbox = (CheckBox) h.findViewById(R.id.chkIsAlarm);
            alarmMessage = (EditText) h.findViewById(R.id.inpAlarmMessage);
            radioButton = (RadioButton) h.findViewById(R.id.rdConditionEqual);
            radioButton2 = (RadioButton) h.findViewById(R.id.rdConditionGreater);
            radioButton3 = (RadioButton) h.findViewById(R.id.rdConditionLess);

            if ((stateText != null) && (stateValue != null)) {
                PropValues stateInfo = new PropValues(owner);
                stateInfo.text = stateText.getText().toString();
                // This text already parsed in the first pass.
                stateInfo.amount = Double.parseDouble(stateValue.getText().toString());
                // An unchecked alarm box stores an empty message, so any text typed before
                // unchecking is dropped.
                stateInfo.enabled = alarmCheckbox.isChecked();
                if (stateInfo.enabled) {
                    stateInfo.unit = alarmMessage.getText().toString();
                } else {
                    stateInfo.unit = "";
                }
                // The equal, greater and less conditions are stored as 10, 20 and 30 in maxLength.
                // With no radio checked, maxLength keeps the value PropValues starts with.
                if (radioButton.isChecked()) {
                    stateInfo.maxLength = 10;
                } else if (radioButton2.isChecked()) {
                    stateInfo.maxLength = 20;
                } else if (radioButton3.isChecked()) {
                    stateInfo.maxLength = 30;
                }
                owner.states.add(stateInfo);
            }

            C++;
        }

        owner.connectionData.writable = invertBox.isChecked();
        owner.inBackground = toggleBox.isChecked();
        owner.testValueNumeric = lessThan;
        // Reset to -1 because indexes into the old states no longer apply to the rebuilt list.
        owner.alarmNotifiedIndex = -1;
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(stateContainer.getWindowToken(), 0);
        // The keyboard is hidden and the editor marked saved before onAttach re-runs with the new
        // states. The group is then recorded for the next open.
        saver.markSaved();
        owner.onAttach();
        owner.setLastPropGroupEdited(i);

        return ChangeState.WHITH_CHANGES;
    }
}
