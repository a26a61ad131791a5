/*
 * Change tracker for a row of two spinners, two inputs and a label. On the first checkChanged it
 * stores a string snapshot of the row in the first spinner's tag. Each later check enables the
 * apply button only while the current snapshot differs from that tag, and markSaved disables it
 * again. After every check, the optional SimpleCallback is notified.
 */
package com.pridarix.pridarix;

import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

class SpinnerConfigRow implements ChangeNotifier {
    final SimpleCallback changeListener;
    final Button applyButton;
    final EditText secondInput;
    final EditText firstInput;
    final Spinner firstSpinner;
    final Spinner secondSpinner;
    final TextView label;
    final AppState model;

    SpinnerConfigRow(AppState model1, Spinner firstSpinner1, EditText firstInput1, TextView label1, Spinner secondSpinner1,
                     EditText secondInput1, Button applyButton1,
                     SimpleCallback changeListener1){
        this.model = model1;
        this.firstSpinner = firstSpinner1;
        this.firstInput = firstInput1;
        this.label = label1;
        this.secondSpinner = secondSpinner1;
        this.secondInput = secondInput1;
        this.applyButton = applyButton1;
        this.changeListener = changeListener1;
    }

    @Override
    public void markSaved(){
        applyButton.setEnabled(false);
    }

    @Override
    public void checkChanged(){
        boolean enabled;
        // The first call stores the baseline, so the comparison right after it matches and the
        // button starts disabled.
        if (firstSpinner.getTag() == null)
            firstSpinner.setTag(currentValue());

        // the tag holds the state captured before the first change
        enabled = !firstSpinner.getTag().equals(currentValue());
        applyButton.setEnabled(enabled);

        if (changeListener != null) {
            changeListener.onComplete();
        }
    }

    /**
     * Builds the snapshot by concatenating, with no separators, the first spinner position, the
     * first input text, the label object, the second spinner position and the second input text.
     */
    public String currentValue(){
        return firstSpinner.getSelectedItemPosition() + firstInput.getText().toString() + label + secondSpinner.getSelectedItemPosition()
                + secondInput.getText().toString();
    }
}
