/*
 * Color-picker callback that paints the chosen ARGB color onto the view the dialog hands back. It
 * then asks the ChangeNotifier to re-check for changes.
 */
package com.pridarix.pridarix;

import android.view.View;

import app.dialog.ColorPickerDialog2;

class ColorSelectCallback implements ColorPickerDialog2 {

    final PropGroupsEditor palette;
    final ChangeNotifier listener;

    ColorSelectCallback(PropGroupsEditor palette1, ChangeNotifier listener1){
        this.palette = palette1;
        this.listener = listener1;
    }

    @Override
    public void onColorSelected(int i, View view){
        view.setBackgroundColor(i);
        listener.checkChanged();
    }
}
