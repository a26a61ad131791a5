/*
 * Holds the widgets of a trend property group and the PropGroupsEditor whose values fill them.
 * Each click reads the owner's current values, writes each one into its widget in a fixed format,
 * rebuilds the typeface spinner and then calls markSaved on the ChangeNotifier. All collaborators
 * come in through the constructor and are final, so the listener always acts on the same form and
 * owner.
 */
package com.pridarix.pridarix;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Locale;

/**
 * Undo of the trend group: refills the fields from the trend's current values, as createTrendView
 * does, and takes them as the saved state.
 */
class FillFieldsClickListener implements View.OnClickListener {
    /**
     * The owner is read on each click, not at construction, so the listener writes the values the
     * trend holds when it is pressed.
     */
    final PropGroupsEditor owner;
    final EditText upperLimitEdit;
    final EditText lowerLimitEdit;
    final EditText durationEdit;
    final EditText updPeriodEdit;
    final CheckBox inBackgroundCheck;
    final Spinner typefaceSpinner;
    final Activity activity;
    final TextView scaleTextColorView;
    final EditText textSizeEdit;
    final TextView scaleLineColorView;
    final ChangeNotifier notifier;

    FillFieldsClickListener(PropGroupsEditor owner, EditText upperLimitEdit, EditText lowerLimitEdit, EditText durationEdit, EditText updPeriodEdit, CheckBox inBackgroundCheck, Spinner typefaceSpinner, Activity activity, TextView scaleTextColorView, EditText textSizeEdit, TextView scaleLineColorView, ChangeNotifier notifier) {
        this.owner = owner;
        this.upperLimitEdit = upperLimitEdit;
        this.lowerLimitEdit = lowerLimitEdit;
        this.durationEdit = durationEdit;
        this.updPeriodEdit = updPeriodEdit;
        this.inBackgroundCheck = inBackgroundCheck;
        this.typefaceSpinner = typefaceSpinner;
        this.activity = activity;
        this.scaleTextColorView = scaleTextColorView;
        this.textSizeEdit = textSizeEdit;
        this.scaleLineColorView = scaleLineColorView;
        this.notifier = notifier;
    }

    @Override
    public void onClick(View view) {
        // The limits go through GalleryImageUtils.formatNumber. Duration and text size are printed
        // as whole numbers with Locale.UK, so the digits do not depend on the device locale.
        upperLimitEdit.setText(GalleryImageUtils.formatNumber(owner.upperLimit));
        lowerLimitEdit.setText(GalleryImageUtils.formatNumber(owner.lowerLimit));
        durationEdit.setText(String.format(Locale.UK, "%d", owner.trendDuration));
        // updatePeriod is in milliseconds and is shown in seconds with one decimal after a float
        // division: 1500 becomes "1.5".
        updPeriodEdit.setText(String.format(Locale.UK, "%.1f", owner.updatePeriod / 1000.0F));
        inBackgroundCheck.setChecked(owner.inBackground);
        // A new adapter from TypefaceRegistry is set before selecting, so owner.typefaceIndex is
        // looked up in a fresh list.
        typefaceSpinner.setAdapter(TypefaceRegistry.createAdapter(activity));
        TypefaceRegistry.selectTypeface(typefaceSpinner, owner.typefaceIndex);
        // The colour fields show their colour as the view's background.
        scaleTextColorView.setBackgroundColor(owner.scaleTextColor);
        textSizeEdit.setText(String.format(Locale.UK, "%d", owner.scaleTextSize));
        scaleLineColorView.setBackgroundColor(owner.scaleLineColor);
        // This call comes after every field is written, so the refilled values are what is taken
        // as saved.
        notifier.markSaved();
    }
}
