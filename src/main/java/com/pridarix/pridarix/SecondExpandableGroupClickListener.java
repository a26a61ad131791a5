/*
 * Handles taps on groups of the main menu's end list. A group with children opens normally only
 * when its item is enabled, and that item is handled first. A childless group's item is handled
 * only while launchChecked is false, after which the flag is set. Every path schedules an update;
 * returning false lets the list expand or collapse the group, returning true blocks it.
 */
package com.pridarix.pridarix;

import android.view.View;
import android.widget.ExpandableListView;

class SecondExpandableGroupClickListener implements ExpandableListView.OnGroupClickListener {
    final MainActivity activity;
    public boolean onGroupClick(ExpandableListView listView,
                                View view, int groupPosition, long id) {
        if (this.activity.endAdapter.getChildrenCount(groupPosition) > 0) {
            if (this.activity.endAdapter.getGroupItem(groupPosition).isEnabled()) {
                activity.handleMenuItem(activity.endAdapter.getGroupItem(groupPosition), groupPosition);
                activity.scheduleUpdate(true);
                return false;
            }
            activity.scheduleUpdate(false);
            // Consuming the click keeps a disabled group from expanding.
            return true;
        }
        // launchChecked is shared with the start-list listener, so a childless click in either
        // list stops later childless clicks in both from being handled.
        if (!activity.launchChecked) {
            activity.handleMenuItem(activity.endAdapter.getGroupItem(groupPosition), groupPosition);
        }
        activity.launchChecked = true;
        activity.scheduleUpdate(false);
        return false;
    }

    SecondExpandableGroupClickListener(MainActivity mainActivity) {
        activity = mainActivity;
    }
}
