package com.pridarix.pridarix;

import android.view.View;
import android.widget.CheckBox;

/**
 * Hides the keyboard, then forwards the click to the checkbox of a new image state row.
 */
class ToggleCheckClickListener implements View.OnClickListener {

  final AddStateClickListener2 owner;
  final CheckBox cb;

  ToggleCheckClickListener(AddStateClickListener2 owner,
                           CheckBox cb) {
    this.owner = owner;
    this.cb = cb;
  }

  @Override
  public void onClick(View v) {
    owner.dialog.application.getPropsActivity().hideKeyboard();
    cb.performClick();
  }
}
