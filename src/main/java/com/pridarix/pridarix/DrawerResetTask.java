/*
 * Closes both side drawers, start and end, and clears the owner's launchChecked flag.
 */
package com.pridarix.pridarix;

import android.view.Gravity;

class DrawerResetTask implements Runnable {
    final MainActivity owner;

    DrawerResetTask(MainActivity parent) {
        owner = parent;
    }

    @Override
    public void run() {
        owner.drawerLayout.closeDrawer(Gravity.START);
        owner.drawerLayout.closeDrawer(Gravity.END);
        owner.launchChecked = false;
    }
}
