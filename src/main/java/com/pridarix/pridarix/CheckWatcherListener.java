/*
 * Re-runs the given text watcher whenever the checkbox flips, so the watcher's checks also cover
 * the checkbox state.
 */
package com.pridarix.pridarix;

import android.text.TextWatcher;
import android.widget.CompoundButton;

class CheckWatcherListener implements CompoundButton.OnCheckedChangeListener {
    final EipConnection owner;
    final TextWatcher watcher;
    CheckWatcherListener(EipConnection connection, TextWatcher textWatcher) {
        owner = connection;
        watcher = textWatcher;
    }
    public void onCheckedChanged(CompoundButton compoundButton,
                                 boolean isChecked) {
        // A null Editable is passed, so the watcher has to work without reading its argument.
        watcher.afterTextChanged(null);
    }
}
