/*
 * Relays choices from the panel selection dialog to the main activity: a picked name opens that
 * panel and closing the dialog's panel closes the current one.
 */
package com.pridarix.pridarix;

import app.dialog.PanelSelectListener;

class PanelSelectCallback implements PanelSelectListener {
    final ShowPanelListDialogListener outer;
    PanelSelectCallback(ShowPanelListDialogListener listener) {
        outer = listener;
    }
    public void onPanelSelected(String panelName) {
        outer.activity.openPanel(panelName,false);
    }

    public void onClose() {
        outer.activity.closePanel();
    }
}
