package com.pridarix.pridarix;

import android.view.View;
import android.widget.TextView;

import app.dialog.ColorPickerDialog2;

/**
 * Applies the color picked in the color picker to the swatch and
 * reports the change.
 */
class ColorSwatchListener implements ColorPickerDialog2 {

  final TextView colorView;
  final ChangeNotifier changeListener;

  /**
   * The gauge argument is not stored.
   */
  ColorSwatchListener(CircularGauge outer, TextView colorView,
      ChangeNotifier changeListener) {

    this.colorView = colorView;
    this.changeListener = changeListener;
  }

  @Override
  public void onColorSelected(int color, View sender) {
    // Shows the picked colour on the swatch, then notifies so that Save state can update.
    colorView.setBackgroundColor(color);

    changeListener.checkChanged();
  }
}
