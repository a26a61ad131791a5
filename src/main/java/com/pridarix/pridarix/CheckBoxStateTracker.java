package com.pridarix.pridarix;

import android.widget.Button;
import android.widget.CheckBox;

/**
 * Change tracker of the sound settings page: alarm sound on, vibrate and the chosen tone. The
 * baseline is kept in the sound check box's tag.
 */
class CheckBoxStateTracker implements ChangeNotifier {
    final DefaultPanelSettings owner;
    final CheckBox soundBox;
    final CheckBox vibrateBox;
    final Button undoButton;

    CheckBoxStateTracker(DefaultPanelSettings owner, CheckBox soundBox, CheckBox vibrateBox, Button undoButton) {
        this.owner = owner;
        this.soundBox = soundBox;
        this.vibrateBox = vibrateBox;
        this.undoButton = undoButton;
    }

    String currentState() {
        return soundBox.isChecked() + "" + vibrateBox.isChecked() + owner.ringtoneUri;
    }

    @Override
    public void markSaved() {
        soundBox.setTag(currentState());
        undoButton.setEnabled(false);
    }

    @Override
    public void checkChanged() {
        undoButton.setEnabled(!soundBox.getTag().equals(currentState()));
    }
}
