/*
 * Color-picker callback that paints the chosen color as the background of a text view. It then
 * calls checkChanged on the change notifier, so the new color counts as an edit.
 */
package com.pridarix.pridarix;

import android.view.View;
import android.widget.TextView;

import app.dialog.ColorPickerDialog2;

class ColorPickListener2 implements ColorPickerDialog2 {
    final CircularGauge owner;

    final TextView colorView;

    final ChangeNotifier saver;

    ColorPickListener2(CircularGauge checkBoxOwner, TextView tV, ChangeNotifier changeListener) {
        owner = checkBoxOwner;
        colorView = tV;
        saver = changeListener;
    }

    @Override
    public void onColorSelected(int i, View view) {
        colorView.setBackgroundColor(i);
        saver.checkChanged();
    }
}
