/*
 * Closes the start drawer when a touch on the drawer list lands outside every item, and consumes
 * that touch. Touches on items are passed on.
 */
package com.pridarix.pridarix;

import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

class OutsideTouchDrawerCloser implements View.OnTouchListener {
    final MainActivity activity;

    OutsideTouchDrawerCloser(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int position = activity.startDrawerList.pointToPosition((int) event.getX(), (int) event.getY());
        // the touch is not on any list item
        if (position == -1L) {
            activity.drawerLayout.closeDrawer(Gravity.START);
            // Returning true ends the handling of this touch, so the list does not react to it.
            return true;
        }
        return false;
    }
}
