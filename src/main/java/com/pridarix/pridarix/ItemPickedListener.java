/*
 * Takes the result of a pick. The name goes into the text field, and the label shows the value
 * after a fixed prefix and keeps the bare value as its tag. The spinner moves to the offset, and
 * then unsaved changes are rechecked.
 */
package com.pridarix.pridarix;

import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

class ItemPickedListener implements ResultCallback {
    final String prefix;
    final Spinner spinner;
    final ChangeNotifier tracker;
    final EditText textField;
    final TextView label;
    final AppState owner;

    ItemPickedListener(AppState appState, EditText editText, TextView textView, String suffix, Spinner spinner1, ChangeNotifier changeListener) {
        owner = appState;
        textField = editText;
        label = textView;
        prefix = suffix;
        spinner = spinner1;
        tracker = changeListener;
    }

    @Override
    public void onResult(String name, String value, int offset) {
        textField.setText(name);
        label.setText(prefix + value);
        label.setTag(value);
        // An offset past the spinner's entries is ignored, so offset 4 with four entries leaves
        // the selection as it was.
        if (offset < spinner.getAdapter().getCount())
            spinner.setSelection(offset);
        tracker.checkChanged();
    }
}
