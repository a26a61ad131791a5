/*
 * When a colour is picked, paints it as the target TextView's background and then calls
 * checkChanged, so the change check already sees the new colour.
 */
package com.pridarix.pridarix;

import android.view.View;
import android.widget.TextView;

import app.dialog.ColorPickerDialog2;

class ColorPickCallback implements ColorPickerDialog2 {
    final ChangeNotifier owner;
    final PropGroupsEditor middleman;
    final TextView colorView;

    @Override
    public void onColorSelected(int pickedColor, View targetView) {
        colorView.setBackgroundColor(pickedColor);
        owner.checkChanged();
    }

    ColorPickCallback(PropGroupsEditor parent, TextView target, ChangeNotifier listener) {
        middleman = parent;
        colorView = target;
        owner = listener;
    }
}
