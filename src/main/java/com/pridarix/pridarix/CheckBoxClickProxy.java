package com.pridarix.pridarix;

import android.view.View;
import android.widget.CheckBox;

/**
 * Simulates a "click" event on the respective checkbox when the view
 * it is attached to is clicked.
 */
class CheckBoxClickProxy implements View.OnClickListener {

  final CheckBox checkBox;

  /**
   * The outer view is not stored.
   */
  CheckBoxClickProxy(ImageOverlayProp outer,
      CheckBox styleCheckBox) {
    this.checkBox = styleCheckBox;
  }

  @Override
  public void onClick(View colorView) {
    // Toggles the checkbox and runs its own listener, as a direct tap would.
    checkBox.performClick();
  }
}
