package com.pridarix.pridarix;

import android.view.View;
import android.widget.CheckBox;

/**
 * Listener for click events on a checkbox text. Simulates a click
 * event on the respective checkbox so that it receives focus and
 * toggles when tapped.
 */
class SettingsCheckClickListener implements View.OnClickListener {

  final CheckBox checkBox;
  final TextStatesView settingsScreen;

  /**
   * Calls two members on its way in before toggling the checkbox.
   */
  SettingsCheckClickListener(TextStatesView settingsScreen, CheckBox checkBox) {
    this.settingsScreen = settingsScreen;
    this.checkBox = checkBox;
  }

  @Override
  public void onClick(View colorView) {
    settingsScreen.application.getPropsActivity().hideKeyboard();
    // Toggles the checkbox and runs its listener, as a direct tap would.
    checkBox.performClick();
  }
}
