package com.pridarix.pridarix;

import android.view.View;
import android.widget.CheckBox;

class ConnHideClickListener implements View.OnClickListener {
    final ModbusConnectionControl owner;
    final CheckBox infoCheckBox;

    ConnHideClickListener(ModbusConnectionControl parent, CheckBox info) {
        owner = parent;
        infoCheckBox = info;
    }

    /**
     * A click anywhere on the row toggles the check box as if the box itself were clicked.
     */
    @Override
    public void onClick(View viewRef) {
        infoCheckBox.performClick();
    }
}
