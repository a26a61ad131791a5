package com.pridarix.pridarix;

import android.view.View;
import android.widget.Spinner;
import validation.ChannelSpec;

/**
 * Opens the item selector of the connection chosen in the spinner.
 */
class ItemSelectListener implements View.OnClickListener {

    final PanelFragment panel;
    final Spinner spinner;
    final ResultCallback itemInfo;
    final ControlState settings;

    ItemSelectListener(PanelFragment panel,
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
        // A position at or past the end of the static connections list does nothing.
        if (spinner.getSelectedItemPosition() < PanelFragment.connections.size()) {
            ChannelSpec c = PanelFragment.connections.get(spinner.getSelectedItemPosition());
            c.openItemSelector(itemInfo, settings.visible);
        }
    }
}
