package com.pridarix.pridarix;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Undo of the sound settings page: reloads the stored sound, tone and vibrate settings.
 */
class ResetPropsClickListener implements View.OnClickListener {
    final DefaultPanelSettings settings;
    final Button undoButton;
    final TextView toneLabel;
    final CheckBox vibrateBox;
    final CheckBox soundBox;
    final RelativeLayout soundLayout;

    ResetPropsClickListener(DefaultPanelSettings settings, Button undoButton, TextView toneLabel,
                            CheckBox vibrateBox, CheckBox soundBox, RelativeLayout soundLayout) {
        this.settings = settings;
        this.undoButton = undoButton;
        this.toneLabel = toneLabel;
        this.vibrateBox = vibrateBox;
        this.soundBox = soundBox;
        this.soundLayout = soundLayout;
    }

    @Override
    public void onClick(View v) {
        settings.setRingtoneLabel(toneLabel, MainActivity.getNotificationUri());
        soundBox.setChecked(MainActivity.isSoundOn());
        vibrateBox.setChecked(MainActivity.isNotificationVibrate());
        soundLayout.setVisibility(MainActivity.isSoundOn() ? View.VISIBLE : View.GONE);
        undoButton.setEnabled(false);
    }
}
