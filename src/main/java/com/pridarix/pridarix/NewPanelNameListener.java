/*
 * Validates the name typed for an imported panel: after trimming it must be non-empty, contain no
 * slash and differ from every existing panel name ignoring case. A valid name copies the imported
 * file at once; on confirmation the activity restarts unless a view intent is still pending.
 */
package com.pridarix.pridarix;

import android.content.Intent;

import app.dialog.EnterValueDialog;
import app.dialog.InputCallback;

import java.util.ArrayList;

class NewPanelNameListener implements InputCallback {
    final MainActivity outer;
    final EnterValueDialog dialog;
    final Intent intent;
    NewPanelNameListener(MainActivity mainActivity,
                                EnterValueDialog enterValueDialog, Intent intent) {
        outer = mainActivity;
        dialog = enterValueDialog;
        this.intent = intent;
    }
    public boolean validate(String input) {
        String str = input.trim();
        if (str.length() == 0) {
            dialog.showWarning(outer.getString(R.string.must_enter_name));
            return false;
        }
        if (str.contains("/")) {
            dialog.showWarning(outer.getString(R.string.no_slash_char));
            return false;
        }
        // Case is ignored, so "Panel" clashes with an existing "panel".
        for (PanelItem fileInfo : (ArrayList<PanelItem>) outer.panelFiles)
            if (fileInfo.name.equalsIgnoreCase(str))
            {
                dialog.showWarning(outer.getString(R.string.same_panel_name_exists));
                return false;
            }
        // The copy receives the untrimmed input, while all checks above used the trimmed text.
        outer.copyImportedFile(intent, input);
        return true;
    }

    public void onConfirmed() {
        if (!outer.viewIntentPending)
            outer.restartActivity();
    }
}
