package com.pridarix.pridarix;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

/**
 * Checked makes the layout visible, and unchecked sets it to GONE so it takes no space. The
 * tracker is notified after the layout changes.
 */
class CheckVisibilityListener implements CompoundButton.OnCheckedChangeListener {
    final ChangeListener tracker;
    final ColorSettings owner;
    final RelativeLayout layout;

    CheckVisibilityListener(ColorSettings colorSettings, RelativeLayout acrylicColorLayout, ChangeListener changeListener) {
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
        tracker.onChanged();
    }
}
