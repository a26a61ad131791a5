/*
 * Receives a colour picked in a picker dialog, paints it as the background of one text view, and
 * then asks the change notifier to compare the form against its saved state again.
 */
package com.pridarix.pridarix;

import android.view.View;
import android.widget.TextView;

import app.dialog.ColorPickerDialog2;

class ColorSwatchListener2 implements ColorPickerDialog2 {
    final PropGroupsEditor editor;
    final ChangeNotifier saver;
    final TextView viewColor;

    ColorSwatchListener2(PropGroupsEditor propGroupsActivity, TextView textView, ChangeNotifier dirtyTracker) {
        this.editor = propGroupsActivity;
        this.viewColor = textView;
        this.saver = dirtyTracker;
    }

    @Override // app.dialog.ColorPickerDialog2
    public void onColorSelected(int color, View view) {
        this.viewColor.setBackgroundColor(color);
        this.saver.checkChanged();
    }
}
