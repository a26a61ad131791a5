/*
 * Checks a new panel name typed into a dialog and, once it is accepted, renames the current panel,
 * resets its control states, saves it and refreshes the title. All of this work happens in
 * validate, and onConfirmed does nothing.
 */
package com.pridarix.pridarix;

import java.util.ArrayList;

import app.dialog.EnterValueDialog;
import app.dialog.InputCallback;

class CopyPanelListener implements InputCallback {
    final EnterValueDialog dialog;
    final MainActivity activity;

    CopyPanelListener(MainActivity mainActivity, EnterValueDialog enterValueDialog) {
        activity = mainActivity;
        dialog = enterValueDialog;
    }

    @Override
    public boolean validate(String value) {
        // The name is trimmed first, so a name of only spaces counts as empty and the stored name
        // has no outer spaces.
        value = value.trim();
        if (value.length() == 0) {
            dialog.showWarning(activity.getString(R.string.must_enter_name));
            return false;
        }
        if (value.contains("/")) {
            dialog.showWarning(activity.getString(R.string.no_slash_char));
            return false;
        }
        // The comparison ignores case, so "Main" is rejected if "main" already exists.
        for (PanelItem info : (ArrayList<PanelItem>) activity.panelFiles) {
            if (info.name.equalsIgnoreCase(value)) {
                dialog.showWarning(activity.getString(R.string.same_panel_name_exists));
                return false;
            }
        }
        // These steps run only after every check passes. Their order lets the saved panel carry
        // the new name and the reset states.
        activity.currentPanel.setPanelName(value);
        activity.currentPanel.resetControlStates();
        activity.currentPanel.forceSavePanel();
        activity.updatePanelTitle();
        return true;
    }

    @Override
    public void onConfirmed() {
    }
}
