package com.pridarix.pridarix;

import android.view.View;
import android.widget.TextView;

import app.dialog.ColorPickerDialog2;

class ColorPickListener3 implements ColorPickerDialog2 {

    final CheckBoxOwner owner;

    final TextView textView;

    final ChangeListener callback;

    ColorPickListener3(CheckBoxOwner anActivityInteraction, TextView aTextView, ChangeListener aChangeListener) {
        this.owner = anActivityInteraction;
        this.textView = aTextView;
        this.callback = aChangeListener;
    }

    @Override
    public void onColorSelected(int color, View view) {
        // Shows the picked colour on the swatch, then reports the change through callback.
        this.textView.setBackgroundColor(color);
        this.callback.onChanged();
    }
}
