/*
 * Tracks whether a single text field differs from a saved baseline and enables the action button
 * only when it does.
 */
package com.pridarix.pridarix;

import android.widget.Button;
import android.widget.EditText;

class TextEntryTracker implements ChangeNotifier {
    final LabelControl owner;
    final EditText inputField;
    final Button actionButton;

    @Override
    public void markSaved() {
        actionButton.setEnabled(false);
        // The baseline is kept in the field's tag. checkChanged reads that tag, so markSaved must
        // run before it; until then getTag() returns null.
        inputField.setTag(currentText());
    }

    TextEntryTracker(LabelControl parent, EditText text, Button button) {
        owner = parent;
        inputField = text;
        actionButton = button;
    }

    @Override
    public void checkChanged() {
        actionButton.setEnabled(!inputField.getTag().equals(currentText()));
    }

    public String currentText() {
        return inputField.getText().toString();
    }
}
