/*
 * Handles taps on groups of the main menu's start list. A group with children opens normally only
 * when its item is enabled, and that item is handled first. A childless group's item is handled
 * only while launchChecked is false, after which the flag is set. Every path schedules an update;
 * returning false lets the list expand or collapse the group, returning true blocks it.
 */
package com.pridarix.pridarix;

import android.view.View;
import android.widget.ExpandableListView;

class ExpandableGroupClickListener implements ExpandableListView.OnGroupClickListener {
    final MainActivity activity;
    public boolean onGroupClick(ExpandableListView listView,
                                View view, int groupPosition, long id) {
        if (this.activity.startAdapter.getChildrenCount(groupPosition) > 0) {
            if (this.activity.startAdapter.getGroupItem(groupPosition).isEnabled()) {
                activity.handleMenuItem(activity.startAdapter.getGroupItem(groupPosition), groupPosition);
                activity.scheduleUpdate(true);
                return false;
            }
            activity.scheduleUpdate(false);
            // Consuming the click keeps a disabled group from expanding.
            return true;
        }
        // After the first childless-group click sets launchChecked, later childless clicks are not
        // handled unless something else clears the flag.
        if (!activity.launchChecked) {
            activity.handleMenuItem(activity.startAdapter.getGroupItem(groupPosition), groupPosition);
        }
        activity.launchChecked = true;
        activity.scheduleUpdate(false);
        return false;
    }

    ExpandableGroupClickListener(MainActivity mainActivity) {
        activity = mainActivity;
    }
}
