/*
 * Shows the given layout while the check box is checked and sets it to GONE while unchecked, so it
 * then takes no space. It then asks the tracker to recheck for unsaved edits.
 */
package com.pridarix.pridarix;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

class CheckVisibilityListener implements CompoundButton.OnCheckedChangeListener {
    final ChangeNotifier tracker;
    final ResizableControlView owner;
    final RelativeLayout layout;

    CheckVisibilityListener(ResizableControlView colorSettings, RelativeLayout acrylicColorLayout, ChangeNotifier changeListener) {
        owner = colorSettings;
        layout = acrylicColorLayout;
        tracker = changeListener;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked)
            layout.setVisibility(View.VISIBLE);
        else
            layout.setVisibility(View.GONE);
        // The recheck runs after the visibility change, on both checking and unchecking.
        tracker.checkChanged();
    }
}
