/*
 * A click closes the activity's drawer docked at the end edge, which is the right side in
 * left-to-right layouts.
 */
package com.pridarix.pridarix;

import android.view.Gravity;
import android.view.View;

class DrawerOpenListener implements View.OnClickListener {

    final MainActivity activity;

    DrawerOpenListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.drawerLayout.closeDrawer(Gravity.END);
    }
}
