/*
 * Tracks whether an image overlay's seek bar and checkbox differ from their last saved values.
 * markSaved stores a snapshot string in the checkbox tag and disables the button; checkChanged
 * enables it while the current state differs from that snapshot.
 */
package com.pridarix.pridarix;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;

class SeekBarStateTracker implements ChangeNotifier {
    final ImageOverlayProp owner;
    final SeekBar seekBar;
    final CheckBox checkBox;
    final Button button;
    SeekBarStateTracker(ImageOverlayProp overlayProp, SeekBar seekBar, CheckBox checkBox, Button button) {
        owner = overlayProp;
        this.seekBar = seekBar;
        this.checkBox = checkBox;
        this.button = button;
    }
    public void markSaved() {
        // The checkbox tag holds the saved snapshot, so nothing else may overwrite that tag.
        this.checkBox.setTag(currentState());
        this.button.setEnabled(false);
    }

    public String currentState() {
        // Concatenates progress and checked state, e.g. progress 40 and checked gives "40true".
        return "" + this.seekBar.getProgress() + this.checkBox.isChecked(); }

    public void checkChanged() {
        // The tag is null until markSaved has run, so that call must come first.
        this.button.setEnabled(!this.checkBox.getTag().equals(currentState()));
    }
}
