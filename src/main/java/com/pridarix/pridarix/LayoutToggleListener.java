/*
 * Shows or hides a dependent layout when a checkbox changes, then has the notifier check again for
 * edits.
 */
package com.pridarix.pridarix;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

class LayoutToggleListener implements CompoundButton.OnCheckedChangeListener {
    final TextStatesView host;
    final RelativeLayout layout;
    final ChangeNotifier refresher;

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // Hides the keyboard first. GONE also removes the layout's space, not just its drawing.
        this.host.application.getPropsActivity().hideKeyboard();
        int visibility = checked ? View.VISIBLE : View.GONE;
        this.layout.setVisibility(visibility);
        this.refresher.checkChanged();
    }

    LayoutToggleListener(TextStatesView host, RelativeLayout layout, ChangeNotifier refresher) {
        this.host = host;
        this.layout = layout;
        this.refresher = refresher;
    }
}
