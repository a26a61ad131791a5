/*
 * Saves the current panel state and then restarts the main activity; the state is saved first so
 * the restarted activity can pick it up.
 */
package com.pridarix.pridarix;

import app.dialog.ActionCallback;

class MainActivityRefreshListener implements ActionCallback {
    final MainActivity activity;
    public void onAction() {
        activity.savePanelState();
        activity.restartActivity();
    }

    MainActivityRefreshListener(MainActivity mainActivity) {
        activity = mainActivity;
    }
}
