package com.pridarix.pridarix;

import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Detects edits by comparing a state string with the one saved in the name field's tag.
 */
class FormChangeWatcher2 implements ChangeNotifier {

    final CircularGauge owner;

    final EditText nameField;
    final EditText valueField;
    final TextView colorA;
    final TextView colorB;
    final TextView colorC;

    final Button saveButton;

    FormChangeWatcher2(CircularGauge aInstance, EditText aNameField, EditText aMinValueField, TextView aColorA, TextView aColorB, TextView aColorC,
                       Button aSaveButton) {
        owner = aInstance;
        nameField = aNameField;
        valueField = aMinValueField;
        colorA = aColorA;
        colorB = aColorB;
        colorC = aColorC;
        saveButton = aSaveButton;
    }

    @Override
    public void checkChanged() {
        // Requires markSaved to have run first, since the tag is null before that.
        saveButton.setEnabled(!nameField.getTag().equals(computeState()));
    }

    @Override
    public void markSaved() {
        nameField.setTag(computeState());
        saveButton.setEnabled(false);
    }

    public String computeState() {
        // Values are joined without separators, so only the combined text is compared. Each colour
        // view needs a ColorDrawable background.
        return nameField.getText().toString() +
                valueField.getText().toString() +
                ((ColorDrawable) colorA.getBackground()).getColor() +
                ((ColorDrawable) colorB.getBackground()).getColor() +
                ((ColorDrawable) colorC.getBackground()).getColor();
    }
}
