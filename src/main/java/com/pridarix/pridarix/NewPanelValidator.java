/*
 * Checks a name typed into the new-panel dialog and, if it is acceptable, creates the panel.
 * validate trims the name. It rejects an empty name, a name containing a slash, and a name
 * matching an existing panel regardless of case. Each refusal shows its warning in the dialog and
 * returns false. Otherwise it opens the panel, marks it for reload, creates its empty file,
 * toggles the soft keyboard and returns true.
 */
package com.pridarix.pridarix;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import app.dialog.EnterValueDialog;
import app.dialog.InputCallback;

class NewPanelValidator implements InputCallback {
    final MainActivity activity;
    final EnterValueDialog errorReporter;

    NewPanelValidator(MainActivity activity,
                      EnterValueDialog errorReporter) {
        this.activity = activity;
        this.errorReporter = errorReporter;
    }

    @Override
    public boolean validate(String newPanelName) {
        newPanelName = newPanelName.trim();

        if (newPanelName.length() == 0) {
            errorReporter.showWarning(activity.getString(R.string.must_enter_name));
            return false;
        }
        if (newPanelName.contains("/")) {
            errorReporter.showWarning(activity.getString(R.string.no_slash_char));
            return false;
        }
        // An empty panel list is loaded first, so a duplicate name is not accepted just because
        // the list had never been read.
        if (activity.panelFiles.size() == 0) {
            activity.loadPanelList();
        }
        for (int i = 0; i < activity.panelFiles.size(); i++) {
            PanelItem pItem = activity.panelFiles.get(i);
            // The comparison ignores case, so "Tank" is refused when "tank" already exists.
            if (pItem.name.equalsIgnoreCase(newPanelName)) {
                errorReporter.showWarning(activity.getString(R.string.same_panel_name_exists));
                return false;
            }
        }
        activity.openPanel(newPanelName, false);
        activity.currentPanel.markPendingReload();
        activity.createEmptyPanelFile(newPanelName);
        InputMethodManager imm = (InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        return true;
    }

    @Override
    public void onConfirmed() {
    }
}
