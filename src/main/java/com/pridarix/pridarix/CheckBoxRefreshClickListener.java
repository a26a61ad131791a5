package com.pridarix.pridarix;

import android.view.View;
import android.widget.CheckBox;

class CheckBoxRefreshClickListener implements View.OnClickListener {
    final SettingsScreen owner;
    final CheckBox checkBox;


    /**
     * The flush and props refresh happen before the box is toggled.
     */
    @Override
    public void onClick(View viewRef) {
        owner.application.flush();
        PropsActivity.instance.refresh();
        checkBox.performClick();
    }

    CheckBoxRefreshClickListener(SettingsScreen parent, CheckBox auto) {
        owner = parent;
        checkBox = auto;
    }
}
