/*
 * Applies the text from an edit box to a label control, redraws it and resets the change baseline.
 * It returns WITHOUT_CHANGES when the apply button is disabled and WHITH_CHANGES otherwise.
 */
package com.pridarix.pridarix;

import android.widget.Button;
import android.widget.EditText;

import app.changes.ChangeState;

class TextSaveListener implements ApplyCallback {
    final LabelControl label;
    final Button btnApply;
    final ChangeNotifier saver;
    final EditText textBox;

    TextSaveListener(LabelControl panelControlView, Button button, EditText editText, ChangeNotifier dirtyTracker) {
        this.label = panelControlView;
        this.btnApply = button;
        this.textBox = editText;
        this.saver = dirtyTracker;
    }

    @Override // ApplyCallback
    public ChangeState apply(int propGroupIndex) {
        if (!this.btnApply.isEnabled()) {
            return ChangeState.WITHOUT_CHANGES;
        }
        String text = this.textBox.getText().toString();
        // The text is applied with no validation, and any content, including empty text, is
        // accepted.
        this.label.setText(text);
        this.label.invalidate();
        this.saver.markSaved();
        this.label.setLastPropGroupEdited(propGroupIndex);
        return ChangeState.WHITH_CHANGES;
    }
}
