/*
 * Receives a color chosen in the color dialog and paints it as the background of the given
 * TextView. It then calls checkChanged on the ChangeNotifier, so change tracking is triggered for
 * the new color.
 */
package com.pridarix.pridarix;

import android.view.View;
import android.widget.TextView;

import app.dialog.ColorPickerDialog2;

class ColorPickListener3 implements ColorPickerDialog2 {

    final CircularGauge owner;

    final TextView textView;

    final ChangeNotifier callback;

    ColorPickListener3(CircularGauge anActivityInteraction, TextView aTextView, ChangeNotifier aChangeListener) {
        this.owner = anActivityInteraction;
        this.textView = aTextView;
        this.callback = aChangeListener;
    }

    @Override
    public void onColorSelected(int color, View view) {
        this.textView.setBackgroundColor(color);
        this.callback.checkChanged();
    }
}
