/*
 * Forwards a click on some other view to checkBox through performClick, so the box toggles and its
 * own listeners run as if it had been tapped.
 */
package com.pridarix.pridarix;

import android.view.View;
import android.widget.CheckBox;

class CheckBoxClickProxy3 implements View.OnClickListener {
        final CircularGauge owner;
        final CheckBox checkBox;

        CheckBoxClickProxy3(CircularGauge owner, CheckBox chkBackGradient) {
            this.owner = owner;
            this.checkBox = chkBackGradient;
        }

        @Override
        public void onClick(View v) {
            checkBox.performClick();
        }
    }
