package com.pridarix.pridarix;

/**
 * Collapses every group of both drawer lists.
 */
class CollapseGroupsTask implements Runnable {
    final MainActivity activity;

    CollapseGroupsTask(MainActivity activity1){
        this.activity = activity1;
    }

    @Override
    public void run(){
        // getChildCount is the number of child views currently laid out.
        int chcount = activity.startDrawerList.getChildCount();
        for (int i = 0; i < chcount; i++)
            activity.startDrawerList.collapseGroup(i);

        chcount = activity.endDrawerList.getChildCount();
        for (int j = 0; j < chcount; j++)
            activity.endDrawerList.collapseGroup(j);
    }
}
