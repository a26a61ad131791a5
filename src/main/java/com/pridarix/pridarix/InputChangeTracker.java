package com.pridarix.pridarix;

import android.widget.Button;
import android.widget.EditText;

class InputChangeTracker implements ChangeNotifier {
    final WriteTextControl owner;
    final EditText primaryInput;
    final EditText secondaryInput;
    final Button actionButton;

    /**
     * The baseline is both texts joined and kept in the first field's tag. checkChanged depends
     * on that tag, so markSaved must run first.
     */
    @Override
    public void markSaved() {
        primaryInput.setTag(combinedText());
        actionButton.setEnabled(false);
    }

    /**
     * The texts are joined with a line break, so "ab" + "c" and "a" + "bc" differ.
     */
    public String combinedText() {
        return primaryInput.getText().toString() + "\n" + secondaryInput.getText().toString();
    }

    InputChangeTracker(WriteTextControl parent, EditText firstInput, EditText secondInput, Button button) {
        owner = parent;
        primaryInput = firstInput;
        secondaryInput = secondInput;
        actionButton = button;
    }

    @Override
    public void checkChanged() {
        actionButton.setEnabled(!primaryInput.getTag().equals(combinedText()));
    }

}
