/*
 * Copies the overlay dialog's opacity and aspect-ratio choices to the owner when its apply button
 * is enabled, then flags a pending resize, redraws, marks the state saved and records which
 * property group was edited.
 */
package com.pridarix.pridarix;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;

import app.changes.ChangeState;

class ApplyChangesListener implements ApplyCallback {
    final SeekBar seekBar;
    final CheckBox checkBox;
    final ChangeNotifier tracker;
    final ImageOverlayProp owner;
    final Button applyButton;

    ApplyChangesListener(ImageOverlayProp colorSettingsView, Button button, SeekBar seekBar1, CheckBox checkBox1, ChangeNotifier changeListener) {
        owner = colorSettingsView;
        applyButton = button;
        seekBar = seekBar1;
        checkBox = checkBox1;
        tracker = changeListener;
    }

    @Override
    public ChangeState apply(int position) {
        // A disabled apply button is taken to mean nothing was edited, so no field of the owner is
        // touched.
        if(!applyButton.isEnabled())
            return ChangeState.WITHOUT_CHANGES;
        owner.opacity = seekBar.getProgress();
        owner.keepXyRatio = checkBox.isChecked();
        owner.setPendingRedim(true);
        owner.invalidate();
        // The state is marked saved only after the owner holds the new values.
        tracker.markSaved();
        owner.setLastPropGroupEdited(position);
        return ChangeState.WHITH_CHANGES;
    }
}
