/*
 * Whenever the watched compound button changes state, this asks the change notifier to recheck the
 * form for unsaved edits. The new checked value itself is not used.
 */
package com.pridarix.pridarix;

import android.widget.CompoundButton;

class CheckedChangeRefresher3 implements CompoundButton.OnCheckedChangeListener {

  final DefaultPanelSettings owner;
  final ChangeNotifier refresher;

  CheckedChangeRefresher3(DefaultPanelSettings owner,
                          ChangeNotifier refresher) {
    this.owner = owner;
    this.refresher = refresher;
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView,
                               boolean isChecked) {
    refresher.checkChanged();
  }
}
