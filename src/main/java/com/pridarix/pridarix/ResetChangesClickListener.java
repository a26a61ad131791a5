/*
 * Drops unapplied edits in the overlay dialog by disabling the apply button and setting the check
 * box and seek bar back to the owner's stored ratio flag and opacity.
 */
package com.pridarix.pridarix;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;

class ResetChangesClickListener implements View.OnClickListener {
    final Button applyButton;
    final SeekBar seekBar;
    final ImageOverlayProp owner;
    final CheckBox checkBox;

    ResetChangesClickListener(ImageOverlayProp colorSettingsView, Button button, CheckBox checkBox1, SeekBar seekBar1) {
        owner = colorSettingsView;
        applyButton = button;
        checkBox = checkBox1;
        seekBar = seekBar1;
    }

    @Override
    public void onClick(View view) {
        // The apply button is disabled here directly rather than through a tracker.
        applyButton.setEnabled(false);
        checkBox.setChecked(owner.keepXyRatio);
        seekBar.setProgress(owner.opacity);
    }
}
