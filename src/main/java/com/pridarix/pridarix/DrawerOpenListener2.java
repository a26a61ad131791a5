/*
 * Click handler that opens the main activity's drawer from its end edge (the right side in
 * left-to-right layouts).
 */
package com.pridarix.pridarix;

import android.view.Gravity;
import android.view.View;

class DrawerOpenListener2 implements View.OnClickListener
{
    final MainActivity activity;

    DrawerOpenListener2(MainActivity a_mainActivity) {
        activity =a_mainActivity;
    }

    @Override
    public void onClick(View view)
    {
        activity.drawerLayout.openDrawer(Gravity.END);
    }
}
