package com.pridarix.pridarix;

import android.view.View;
import android.widget.TextView;

import dialog.ColorTarget2;

class ColorPickCallback implements ColorTarget2 {
    final  CheckBoxOwner owner;
    final TextView view;
    final  ChangeNotifier callback;
    ColorPickCallback(CheckBoxOwner checkBoxOwner, TextView textView,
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
        this.callback.onChanged();
    }
}
