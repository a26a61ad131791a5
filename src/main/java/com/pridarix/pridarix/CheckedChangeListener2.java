/*
 * Turns every checked-state change of the button it is attached to into one checkChanged call on
 * the given ChangeNotifier. The new checked state itself is not passed on.
 */
package com.pridarix.pridarix;

import android.widget.CompoundButton;

class CheckedChangeListener2 implements CompoundButton.OnCheckedChangeListener {
    final ImageStatesControl owner;
    final ChangeNotifier callback;

    CheckedChangeListener2(ImageStatesControl aa, ChangeNotifier aChangeListener)
    {
        this.owner = aa;
        this.callback = aChangeListener;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.callback.checkChanged();
    }
}
