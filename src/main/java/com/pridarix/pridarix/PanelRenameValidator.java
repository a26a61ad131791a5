/*
 * Checks a new name for the panel called oldName and renames that panel's file. The name is
 * trimmed and then refused if it is empty, contains a slash, or exactly equals an existing panel's
 * name. Each refusal shows a warning and returns false.
 */
package com.pridarix.pridarix;

import app.dialog.EnterValueDialog;
import app.dialog.InputCallback;
import java.io.File;

class PanelRenameValidator implements InputCallback {
    final MainActivity activity;
    final EnterValueDialog errorReporter;
    final String oldName;

    PanelRenameValidator(MainActivity activity,
                         EnterValueDialog errorReporter,
                         String oldName) {
        this.activity = activity;
        this.errorReporter = errorReporter;
        this.oldName = oldName;
    }

    @Override
    public boolean validate(String newName) {
        newName = newName.trim();
        if (newName.length() == 0) {
            errorReporter.showWarning(activity.getString(R.string.must_enter_name));
            return false;
        }
        if (newName.contains("/")) {
            errorReporter.showWarning(activity.getString(R.string.no_slash_char));
            return false;
        }
        // This comparison is case-sensitive, so "Tank" passes even when "tank" exists. The list is
        // used as it stands and is not reloaded here.
        for (PanelItem pi : activity.panelFiles) {
            if (pi.name.equals(newName)) {
                errorReporter.showWarning(activity.getString(R.string.same_panel_name_exists));
                return false;
            }
        }

        // Panel files live at <files dir>/panels/<name>.supp. If the old file is missing, nothing
        // is renamed and the current panel keeps its name. The title is still refreshed and true
        // is returned.
        File oldPanelFile = new File(activity.getFilesDir() + File.separator + "panels" + File.separator + oldName + ".supp");
        if (oldPanelFile.exists()) {
            oldPanelFile.renameTo(new File(activity.getFilesDir() + File.separator + "panels" + File.separator + newName + ".supp"));
            activity.currentPanel.setPanelName(newName);
        }
        activity.updatePanelTitle();
        return true;
    }

    @Override
    public void onConfirmed() {
    }
}
