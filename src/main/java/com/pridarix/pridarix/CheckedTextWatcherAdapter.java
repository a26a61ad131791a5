package com.pridarix.pridarix;

import android.text.TextWatcher;
import android.widget.CompoundButton;

class CheckedTextWatcherAdapter implements CompoundButton.OnCheckedChangeListener {
    final SettingsState owner;

    final TextWatcher watcher;

    CheckedTextWatcherAdapter(SettingsState settingsState, TextWatcher textWatcher) {
        owner = settingsState;
        watcher = textWatcher;
    }

    /**
     * Treats a check change as a text edit. The wrapped watcher must therefore accept a null
     * Editable.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        watcher.afterTextChanged(null);
    }
}
