/*
 * Tracks whether a gauge's property form differs from what was last applied. currentState joins
 * the text fields, the spinner position, both swatch colours and the checkbox into one string.
 * markSaved stores that string as the name field's tag and disables the apply button. checkChanged
 * enables the button only while the current string differs from the stored one, so the button
 * shows whether there is anything to apply.
 */
package com.pridarix.pridarix;

import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

class ColorSettingsState implements ChangeNotifier {
    final CircularGauge owner;
    final EditText nameField;
    final EditText field2;
    final EditText field3;
    final EditText field4;
    final Spinner spinner;
    final TextView colorView1;
    final EditText field5;
    final TextView colorView2;
    final CheckBox checkBox;
    final Button applyButton;

    ColorSettingsState(CircularGauge owner,
                       EditText nameField,
                       EditText field2,
                       EditText field3,
                       EditText field4,
                       Spinner spinner,
                       TextView colorView1,
                       EditText field5,
                       TextView colorView2,
                       CheckBox checkBox,
                       Button applyButton) {
        this.owner = owner;
        this.nameField = nameField;
        this.field2 = field2;
        this.field3 = field3;
        this.field4 = field4;
        this.spinner = spinner;
        this.colorView1 = colorView1;
        this.field5 = field5;
        this.colorView2 = colorView2;
        this.checkBox = checkBox;
        this.applyButton = applyButton;
    }

    @Override
    public void markSaved() {
        // The name field's tag holds the saved snapshot, so nothing else may set a tag on that
        // field without breaking the comparison in checkChanged.
        nameField.setTag(currentState());
        applyButton.setEnabled(false);
    }

    @Override
    public void checkChanged() {
        // markSaved must have run once first, because the tag is read without a null check.
        applyButton.setEnabled(!nameField.getTag().equals(currentState()));
    }

    public String currentState() {
        // Most parts are separated by newlines. The spinner position runs straight into the first
        // colour, and the second colour runs straight into the checkbox value; for example,
        // position 1 and colour -16777216 give "1-16777216". Both swatches must have a
        // ColorDrawable background, or the casts throw.
        return nameField.getText().toString() + "\n" +
                field2.getText().toString() + "\n" +
                field3.getText().toString() + "\n" +
                field4.getText().toString() + "\n" +
                spinner.getSelectedItemPosition() +
                (((ColorDrawable)colorView1.getBackground()).getColor()) + "\n" +
                field5.getText().toString() + "\n" +
                (((ColorDrawable)colorView2.getBackground()).getColor()) +
                checkBox.isChecked();
    }
}
