/*
 * Reopens a panel remembered in the PANELSTATE store, then shows the panel controls and hides the
 * loading bar whether or not a panel was restored.
 */
package com.pridarix.pridarix;

import android.view.View;

class DelayedRestoreRunnable implements Runnable {
    final MainActivity owner;

    @Override
    public void run() {
        PrefStore store = PrefStore.open("PANELSTATE");
        String filename = store.getString("filename", "");
        if (filename.length() > 0) {
            owner.openPanel(filename, true);
            // The stored name is cleared after opening, so the same panel is not reopened on a
            // later run.
            PrefEditor editor = store.edit();
            editor.saveString("filename", "");
            editor.commit();
        }

        owner.setPanelControlsVisible(true);
        owner.loadingBar.setVisibility(View.GONE);
    }

    DelayedRestoreRunnable(MainActivity context) {
        owner = context;
    }
}
