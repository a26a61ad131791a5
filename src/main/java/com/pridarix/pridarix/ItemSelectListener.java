/*
 * On click, looks up the connection at the spinner's selected position in the shared
 * AppState.connections list. It then calls that connection's onDeviceChanged with the result
 * callback and the settings' visible flag.
 */
package com.pridarix.pridarix;

import android.view.View;
import android.widget.Spinner;

class ItemSelectListener implements View.OnClickListener {

    final AppState panel;
    final Spinner spinner;
    final ResultCallback itemInfo;
    final ControlState settings;

    ItemSelectListener(AppState panel,
                       Spinner spinner,
                       ResultCallback itemInfo,
                       ControlState settings) {
        this.panel = panel;
        this.spinner = spinner;
        this.itemInfo = itemInfo;
        this.settings = settings;
    }

    @Override
    public void onClick(View v) {
        // A selected position at or beyond connections.size() does nothing, so the spinner can
        // hold more entries than the list without causing an index error.
        if (spinner.getSelectedItemPosition() < AppState.connections.size()) {
            ConnectionDevice c = AppState.connections.get(spinner.getSelectedItemPosition());
            c.onDeviceChanged(itemInfo, settings.visible);
        }
    }
}
