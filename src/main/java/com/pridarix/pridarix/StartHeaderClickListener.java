package com.pridarix.pridarix;

import android.view.Gravity;
import android.view.View;

/**
 * Any click, whatever view it comes from, calls drawerLayout.d with Gravity.START.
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
