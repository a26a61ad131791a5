/*
 * Dialog action callback that calls shareFile on the stored AppState when fired.
 */
package com.pridarix.pridarix;

import app.dialog.ActionCallback;

class ControlRefreshCallback  implements ActionCallback {
    final AppState control;

    @Override
    public void onAction() {
        control.shareFile();
    }

    ControlRefreshCallback(AppState control) {
        this.control = control;
    }
}
