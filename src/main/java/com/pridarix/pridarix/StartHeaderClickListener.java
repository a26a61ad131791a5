package com.pridarix.pridarix;

import android.view.Gravity;
import android.view.View;

/**
 * Any click, whatever view it comes from, closes the START drawer.
 */
class StartHeaderClickListener implements View.OnClickListener {
    final MainActivity activity;

    StartHeaderClickListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onClick(View view) {
        activity.drawerLayout.closeDrawer(Gravity.START);
    }
}
