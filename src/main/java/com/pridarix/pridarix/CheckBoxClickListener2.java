/*
 * Any tap on the view holding this listener becomes a performClick on cb. The checkbox then
 * toggles and its own listeners run, just as if it had been tapped directly.
 */
package com.pridarix.pridarix;

import android.view.View;
import android.widget.CheckBox;

/**
 * Hides the keyboard, then forwards the click to the checkbox.
 */
class CheckBoxClickListener2 implements View.OnClickListener {

  final AddStateClickListener owner;
  final CheckBox cb;

  CheckBoxClickListener2(AddStateClickListener owner,
                         CheckBox cb) {
    this.owner = owner;
    this.cb = cb;
  }

  @Override
  public void onClick(View v) {
    owner.states.application.getPropsActivity().hideKeyboard();
    cb.performClick();
  }
}
