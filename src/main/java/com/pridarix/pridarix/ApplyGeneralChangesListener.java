/*
 * Applies the sound page only when its undo button shows an edit. It pushes the two check box
 * states and the chosen tone into MainActivity and saves them. It then resets the change baseline
 * and records the property group.
 */
package com.pridarix.pridarix;

import android.net.Uri;
import android.widget.Button;
import android.widget.CheckBox;

import app.changes.ChangeState;

/**
 * Applies the sound settings page: alarm sound on, vibrate and the alarm tone.
 */
class ApplyGeneralChangesListener implements ApplyCallback {
    final DefaultPanelSettings settings;
    final Button undoButton;
    final CheckBox soundBox;
    final CheckBox vibrateBox;
    final ChangeNotifier notifier;

    ApplyGeneralChangesListener(DefaultPanelSettings settings, Button undoButton, CheckBox soundBox,
                                CheckBox vibrateBox, ChangeNotifier notifier) {
        this.settings = settings;
        this.undoButton = undoButton;
        this.soundBox = soundBox;
        this.vibrateBox = vibrateBox;
        this.notifier = notifier;
    }

    @Override
    public ChangeState apply(int propGroup) {
        // A disabled undo button means nothing was edited.
        if (!undoButton.isEnabled())
            return ChangeState.WITHOUT_CHANGES;

        MainActivity.setSoundOn(soundBox.isChecked());
        MainActivity.setNotificationVibrate(vibrateBox.isChecked());
        // An empty tone string means no tone, so null is passed.
        MainActivity.setNotificationUri(settings.ringtoneUri.length() > 0 ? Uri.parse(settings.ringtoneUri) : null);
        // Runs after all three setters so the saved settings include them.
        MainActivity.saveSettings();

        // Makes the applied state the new baseline.
        notifier.markSaved();
        settings.setLastPropGroupEdited(propGroup);
        return ChangeState.WHITH_CHANGES;
    }
}
