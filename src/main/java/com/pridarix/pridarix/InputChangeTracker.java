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
     * For example, "ab" + "c" and "a" + "bc" both give "abc", so moving text between the fields
     * does not count as a change.
     */
    public String combinedText() {
        return primaryInput.getText().toString() + secondaryInput.getText().toString();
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
