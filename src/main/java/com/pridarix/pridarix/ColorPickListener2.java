package com.pridarix.pridarix;

import android.view.View;
import android.widget.TextView;

import app.dialog.ColorPickerDialog2;

class ColorPickListener2 implements ColorPickerDialog2 {
    final CheckBoxOwner owner;

    final TextView colorView;

    final ChangeListener saver;

    ColorPickListener2(CheckBoxOwner checkBoxOwner, TextView tV, ChangeListener changeListener) {
        owner = checkBoxOwner;
        colorView = tV;
        saver = changeListener;
    }

    @Override
    public void onColorPicked(int i, View view) {
        // The picked color is kept only as the view's background. Applying the change reads it
        // from there.
        colorView.setBackgroundColor(i);
        saver.markChanged();
    }
}
