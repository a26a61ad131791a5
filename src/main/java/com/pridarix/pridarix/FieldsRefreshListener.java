/*
 * Refills a gauge's settings form from the gauge's current values when clicked. It resets the
 * limits, divider, test value, typeface, text size, text colour, pointer colour and writable flag,
 * then marks the form as saved. The text-colour and pointer-colour views filled here are the same
 * kinds of background-colour views that the apply step reads back. So a click discards unapplied
 * edits and restarts change tracking from the gauge's own state.
 */
package com.pridarix.pridarix;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Locale;

class FieldsRefreshListener implements View.OnClickListener {
    final CircularGauge control;
    final Activity activity;
    final Spinner font;
    final TextView lblLow;
    final TextView lblUp;
    final CheckBox overflow;
    final ChangeNotifier saver;
    final EditText textBarSize;
    final EditText textDivider;
    final EditText textExtra;
    final EditText textLower;
    final EditText textUpper;

    FieldsRefreshListener(CircularGauge checkBoxOwner, EditText editText, EditText editText2, EditText editText3, EditText editText4, Spinner spinner, Activity activity, TextView textView, EditText editText5, TextView textView2, CheckBox checkBox, ChangeNotifier dirtyTracker) {
        this.control = checkBoxOwner;
        this.textUpper = editText;
        this.textLower = editText2;
        this.textDivider = editText3;
        this.textExtra = editText4;
        this.font = spinner;
        this.activity = activity;
        this.lblUp = textView;
        this.textBarSize = editText5;
        this.lblLow = textView2;
        this.overflow = checkBox;
        this.saver = dirtyTracker;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // Each numeric field is rendered through the shared formatNumber helper, so these texts
        // match how the values are shown elsewhere.
        this.textUpper.setText(GalleryImageUtils.formatNumber(this.control.upperLimit));
        this.textLower.setText(GalleryImageUtils.formatNumber(this.control.lowerLimit));
        this.textDivider.setText(GalleryImageUtils.formatNumber(this.control.connection.divider));
        this.textExtra.setText(GalleryImageUtils.formatNumber(this.control.gaugeTestValue));
        // A fresh typeface adapter is set before the selection. This way selectTypeface works
        // against the registry's current entry order.
        this.font.setAdapter(TypefaceRegistry.createAdapter(this.activity));
        TypefaceRegistry.selectTypeface(this.font, this.control.typefaceIndex);
        this.lblUp.setBackgroundColor(this.control.textColor);
        // A fixed locale keeps the integer text independent of the device's language settings.
        this.textBarSize.setText(String.format(Locale.UK, "%d", Integer.valueOf(this.control.textSize)));
        this.lblLow.setBackgroundColor(this.control.pointerPaint.getColor());
        this.overflow.setChecked(this.control.connection.writable);
        // This runs last so the saved baseline is taken after every field above holds the gauge's
        // values.
        this.saver.markSaved();
    }
}
