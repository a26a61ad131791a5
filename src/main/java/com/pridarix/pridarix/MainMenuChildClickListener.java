/*
 * Handles taps on child rows of the main menu. It passes the submenu item at that group and child
 * to the activity, then schedules an update.
 */
package com.pridarix.pridarix;

import android.view.View;
import android.widget.ExpandableListView;

// Expandable listview child click listener
class MainMenuChildClickListener implements ExpandableListView.OnChildClickListener {

  final MainActivity activity;

  MainMenuChildClickListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onChildClick(ExpandableListView parent, View v,
      int groupPosition, int childPosition, long id) {
    // After launchChecked is set, later taps skip handleMenuItem but still schedule an update.
    // Returning false keeps the list's own handling.
    if (!activity.launchChecked) {
      activity.handleMenuItem(activity.startAdapter.getGroupItem(groupPosition).getSubMenu()
          .getItem(childPosition), childPosition);
    }
    activity.launchChecked = true;
    activity.scheduleUpdate(false);
    return false;
  }
}
