/*
 * Forwards a toolbar tap to the panel selector text, so the toolbar opens the same selector.
 */
package com.pridarix.pridarix;

import android.view.View;

class MainToolbarClickListener implements View.OnClickListener {
  final MainActivity activity;

  MainToolbarClickListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.panelSelectorText.performClick();
  }
}
