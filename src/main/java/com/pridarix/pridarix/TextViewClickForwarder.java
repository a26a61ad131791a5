/*
 * Relays a click from another view to the text view through performClick, so the text view's own
 * click listener runs.
 */
package com.pridarix.pridarix;

import android.view.View;
import android.widget.TextView;

class TextViewClickForwarder implements View.OnClickListener {
    final DefaultPanelSettings owner;
    final TextView textView;

    TextViewClickForwarder(DefaultPanelSettings owner, TextView textView) {
        this.owner = owner;
        this.textView = textView;
    }

    @Override
    public void onClick(View v) {
        textView.performClick();
    }
}
