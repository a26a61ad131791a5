/*
 * Runnable that collapses every group of the activity's start drawer list and then of its end
 * drawer list.
 */
package com.pridarix.pridarix;

class CollapseGroupsTask implements Runnable {
    final MainActivity activity;

    CollapseGroupsTask(MainActivity activity1){
        this.activity = activity1;
    }

    @Override
    public void run(){
        // getGroupCount is the number of groups in the list's adapter.
        int chcount = activity.startDrawerList.getExpandableListAdapter().getGroupCount();
        for (int i = 0; i < chcount; i++)
            activity.startDrawerList.collapseGroup(i);

        // The count is read again because the end list has its own adapter, whose group count can
        // differ from the start list's.
        chcount = activity.endDrawerList.getExpandableListAdapter().getGroupCount();
        for (int j = 0; j < chcount; j++)
            activity.endDrawerList.collapseGroup(j);
    }
}
