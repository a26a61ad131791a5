/*
 * Shows or hides an extra section as a compound button toggles, hiding the keyboard first, then
 * rechecks unsaved changes through the owning listener's refresher.
 */
package com.pridarix.pridarix;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

class ToggleSectionListener implements CompoundButton.OnCheckedChangeListener {
    final RelativeLayout layout;
    final AddStateClickListener owner;

    ToggleSectionListener(AddStateClickListener addStateClickListener, RelativeLayout additionalLayout) {
        owner = addStateClickListener;
        layout = additionalLayout;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The keyboard is hidden before the section is shown or hidden.
        owner.states.application.getPropsActivity().hideKeyboard();
        layout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        // The refresher is reached through the owner, so the recheck uses whichever refresher the
        // owner holds.
        owner.refresher.checkChanged();
    }
}
