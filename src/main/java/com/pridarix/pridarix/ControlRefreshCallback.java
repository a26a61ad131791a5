package com.pridarix.pridarix;

import app.dialog.ActionCallback;

/**
 * Shares the panel fragment's file when a refresh is requested.
 */
class ControlRefreshCallback  implements ActionCallback {
    final PanelFragment control;

    @Override
    public void onRefresh() {
        control.shareFile();
    }

    ControlRefreshCallback(PanelFragment control) {
        this.control = control;
    }
}
