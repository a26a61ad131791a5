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
        // Values are joined with line breaks, so moving characters from one field to the next
        // changes the state. Each colour view needs a ColorDrawable background.
        return nameField.getText().toString() + "\n" +
                valueField.getText().toString() + "\n" +
                ((ColorDrawable) colorA.getBackground()).getColor() + "\n" +
                ((ColorDrawable) colorB.getBackground()).getColor() + "\n" +
                ((ColorDrawable) colorC.getBackground()).getColor();
    }
}
