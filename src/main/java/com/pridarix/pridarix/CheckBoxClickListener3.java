package com.pridarix.pridarix;

import android.view.View;
import android.widget.CheckBox;

class CheckBoxClickListener3 implements View.OnClickListener {
    final PanelRefresher owner;

    final CheckBox checkBox;

    CheckBoxClickListener3(PanelRefresher updater, CheckBox checkBox) {
        owner = updater;
        this.checkBox = checkBox;
    }

    /**
     * A label click marks an edit, then forwards to the checkbox. performClick toggles it and
     * fires its listeners.
     */
    @Override
    public void onClick(View view) {
        owner.application.getPropsActivity();
        PropsActivity.instance.onPropertyEdit();
        checkBox.performClick();
    }
}
