/*
 * Child-click handler for the end drawer menu: it takes the submenu item at the clicked group and
 * child position and hands it to the activity.
 */
package com.pridarix.pridarix;

import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

class MenuChildClickListener implements ExpandableListView.OnChildClickListener {
    final MainActivity activity;

    MenuChildClickListener(MainActivity activity1){
        this.activity = activity1;
    }

    @Override
    public boolean onChildClick(ExpandableListView expandablelistview, View view, int i, int j, long l){
        if (!activity.launchChecked)
        {
            MenuItem menuitem = activity.endAdapter.getGroupItem(i).getSubMenu().getItem(j);
            activity.handleMenuItem(menuitem, j);
        }
        // launchChecked is set on every click, so a menu item runs only while it is still false.
        // The update is scheduled either way, and returning false reports the click as not
        // handled.
        activity.launchChecked = true;
        activity.scheduleUpdate(false);
        return false;
    }
}
