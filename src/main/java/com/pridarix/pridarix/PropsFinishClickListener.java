/*
 * Saves every property group and closes the properties screen only when the save reports success,
 * so a failed save leaves the user on the screen.
 */
package com.pridarix.pridarix;

import android.view.View;

class PropsFinishClickListener implements View.OnClickListener {
    final PropsActivity activity;
    PropsFinishClickListener(PropsActivity propsActivity) {
        activity = propsActivity;
    }
    public void onClick(View view) {
        if (activity.saveAll())
            activity.finish();
    }
}
