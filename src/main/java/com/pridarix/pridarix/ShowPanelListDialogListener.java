/*
 * Reloads the list of panel files and, when there is at least one, opens a panel selection dialog
 * aligned with the spinner area of the main activity. Picks and closes in that dialog are routed
 * back through a PanelSelectCallback.
 */
package com.pridarix.pridarix;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import app.dialog.PanelSelectDialog;

class ShowPanelListDialogListener implements View.OnClickListener {
    final MainActivity activity;
    final Context context;
    ShowPanelListDialogListener(MainActivity mainActivity,
                                       Context context) {
        activity = mainActivity;
        this.context = context;
    }
    public void onClick(View view) {
        // Loaded on each click so panels added since the last open are listed.
        this.activity.loadPanelList();
        // With no panel files, no dialog is shown and the click does nothing visible.
        if (this.activity.panelFiles.size() > 0) {
            Dialog panelDialog;
            int top = this.activity.spinnerLayout.getTop();
            // The dialog takes the spinner area's width and top edge for placement, and is told
            // whether a panel is currently open.
            panelDialog = new PanelSelectDialog(context, this.activity.panelFiles,
                    this.activity.spinnerLayout.getWidth(),
                    top, this.activity.currentPanel != null,
                    new PanelSelectCallback(this));
            ((PanelSelectDialog) panelDialog).show();
        }
    }
}
