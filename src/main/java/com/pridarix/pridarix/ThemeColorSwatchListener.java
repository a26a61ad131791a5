package com.pridarix.pridarix;

import android.view.View;
import android.widget.TextView;

import app.dialog.ColorPickerDialog2;

/**
 * Applies the color picked in the color picker to the swatch and
 * reports the change.
 */
class ThemeColorSwatchListener implements ColorPickerDialog2 {

  final TextView colorView;
  final ChangeNotifier changeListener;

  /**
   * The settings argument is not stored.
   */
  ThemeColorSwatchListener(ResizableControlView outer, TextView colorView,
      ChangeNotifier changeListener) {

    this.colorView = colorView;
    this.changeListener = changeListener;
  }

  @Override
  public void onColorSelected(int color, View sender) {
    // The swatch keeps the picked colour as its background, and the listener is then told of the
    // change.
    colorView.setBackgroundColor(color);

    changeListener.checkChanged();
  }
}
