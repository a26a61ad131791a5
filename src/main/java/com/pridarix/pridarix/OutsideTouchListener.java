package com.pridarix.pridarix;

import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

/**
 * A touch that hits no row of endDrawerList closes the END drawer and is consumed. A touch on a
 * row returns false so the list handles it.
 */
class OutsideTouchListener implements View.OnTouchListener {
    final MainActivity mainActivity;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int i = mainActivity.endDrawerList.pointToPosition((int) event.getX(), (int) event.getY());
        if (i == AdapterView.INVALID_POSITION) {
            mainActivity.drawerLayout.closeDrawer(Gravity.END);
            return true;
        }
        return false;
    }

    OutsideTouchListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }
}
