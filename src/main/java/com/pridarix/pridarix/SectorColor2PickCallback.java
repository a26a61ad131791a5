package com.pridarix.pridarix;

import android.view.View;
import android.widget.TextView;

import app.dialog.ColorPickerDialog2;

class SectorColor2PickCallback implements ColorPickerDialog2 {
    final  CircularGauge owner;
    final TextView view;
    final  ChangeNotifier callback;
    SectorColor2PickCallback(CircularGauge checkBoxOwner, TextView textView,
                             ChangeNotifier callback) {
        owner = checkBoxOwner;
        view = textView;
        this.callback = callback;
    }
    /**
     * Shows the picked colour as the label background and reports the change. sourceView is
     * ignored.
     */
    public void onColorSelected(int color, View sourceView) {
        this.view.setBackgroundColor(color);
        this.callback.checkChanged();
    }
}
