/*
 * Reacts to a checkbox toggle by re-running the given text watcher as if text had changed, then
 * hides the layout when checked and shows it when unchecked.
 */
package com.pridarix.pridarix;

import android.text.TextWatcher;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

class CheckToggleWatcherListener implements CompoundButton.OnCheckedChangeListener {
    final EipConnection owner;
    final TextWatcher watcher;
    final RelativeLayout layout;
    CheckToggleWatcherListener(EipConnection connection, TextWatcher textWatcher, RelativeLayout layout) {
        owner = connection;
        watcher = textWatcher;
        this.layout = layout;
    }
    public void onCheckedChanged(CompoundButton compoundButton,
                                 boolean isChecked) {
        // The watcher is called with a null Editable, so its afterTextChanged must not read its
        // argument.
        this.watcher.afterTextChanged(null);
        // 8 is View.GONE and 0 is View.VISIBLE, so a checked box removes the layout from the flow
        // entirely.
        this.layout.setVisibility(isChecked ? 8 : 0);
    }
}
