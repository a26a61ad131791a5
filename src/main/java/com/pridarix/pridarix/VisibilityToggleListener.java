package com.pridarix.pridarix;

import android.widget.CompoundButton;
import android.widget.RelativeLayout;

/**
 * Shows or hides a state row's alarm section when its checkbox changes.
 */
class VisibilityToggleListener implements CompoundButton.OnCheckedChangeListener {
    final AddStateClickListener2 listener;
    final RelativeLayout alarmLayout;

    VisibilityToggleListener(AddStateClickListener2 addStateClickListener, RelativeLayout relativeLayout) {
        this.listener = addStateClickListener;
        this.alarmLayout = relativeLayout;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The change is reported and the panel refreshed before the layout toggles.
        this.listener.dialog.changeNotifier.notifyChanged();
        PropsActivity.instance.refreshPanel();
        // 0 is View.VISIBLE and 8 is View.GONE, so an unchecked box also frees the row's space.
        this.alarmLayout.setVisibility(isChecked ? 0 : 8);
        this.listener.updater.update();
    }
}
