/*
 * Handles the chosen index: shows its test result, closes the wait dialog, clears the panel's
 * enabled flag and enables the button again.
 */
package com.pridarix.pridarix;

import android.widget.Button;

import app.dialog.WaitDialog;

class ValueChooserListener implements IndexListener {
    final S7ConnectionControl panel;
    final Button button;

    @Override
    public void onIndexSelected(int index) {
        this.panel.showTestResult(index);
        WaitDialog.dismissInstance();
        this.panel.enabled = false;
        this.button.setEnabled(true);
    }

    ValueChooserListener(S7ConnectionControl panel, Button button) {
        this.panel = panel;
        this.button = button;
    }
}
