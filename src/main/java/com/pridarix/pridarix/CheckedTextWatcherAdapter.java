/*
 * Lets a check box share an editor's text watcher: each checked-state change calls
 * afterTextChanged with null, so that watcher must not depend on the Editable it receives.
 */
package com.pridarix.pridarix;

import android.text.TextWatcher;
import android.widget.CompoundButton;

class CheckedTextWatcherAdapter implements CompoundButton.OnCheckedChangeListener {
    final S7ConnectionControl owner;

    final TextWatcher watcher;

    CheckedTextWatcherAdapter(S7ConnectionControl settingsState, TextWatcher textWatcher) {
        owner = settingsState;
        watcher = textWatcher;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        watcher.afterTextChanged(null);
    }
}
