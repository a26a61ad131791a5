/*
 * Checks and commits the chart property group from its edit fields when that group is applied.
 * apply parses five numeric fields and runs range checks in a fixed order. At the first failure it
 * shows a toast and returns CAN_NOT. On success it copies the values, font and colors into the
 * chart, rebuilds its paints, restarts calculation, redraws, and tells the notifier the edit is
 * saved. The props activity's firstInvalidField is kept pointing at whichever field caused a
 * failure.
 */
package com.pridarix.pridarix;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.Locale;

import app.changes.ChangeState;

/**
 * Holds the views of one property group and the chart they edit; the views are read only when
 * apply runs.
 */
class ChartApplyListener implements ApplyCallback {
    final PropGroupsEditor chart;
    final Button applyButton;
    final EditText sizeEdit;
    final EditText durationEdit;
    final EditText lowerEdit;
    final EditText upperEdit;
    final EditText periodEdit;
    final Activity activity;
    final Spinner fontSpinner;
    final CheckBox inBackgroundCheck;
    final TextView scaleTextColorView;
    final TextView scaleLineColorView;
    final ChangeNotifier refresher;

    @Override
    public ChangeState apply(int group) {
        // When the apply button is disabled, no field is read and the result is WITHOUT_CHANGES.
        if (this.applyButton.isEnabled()) {
            // Cleared first, so a field marked by an earlier failed apply does not stay marked.
            this.chart.suppApp.getPropsActivity().firstInvalidField = null;
            int size;
            int duration;
            double lower;
            double upper;
            double period;

            // Becomes true once both integer fields have parsed, so the catch block can choose
            // between the float and the integer error text.
            boolean floatException = false;

            // firstInvalidField is set before each parse so the catch can quote the text of the field
            // that failed.
            try {
                this.chart.suppApp.getPropsActivity().firstInvalidField = this.sizeEdit; // remember field for error handling
                size = Integer.parseInt(this.sizeEdit.getText().toString());
                this.chart.suppApp.getPropsActivity().firstInvalidField = this.durationEdit; // remember field for error handling
                duration = Integer.parseInt(this.durationEdit.getText().toString());
                floatException = true;

                this.chart.suppApp.getPropsActivity().firstInvalidField = this.lowerEdit; // remember field for error handling
                lower = Double.parseDouble(this.lowerEdit.getText().toString());
                this.chart.suppApp.getPropsActivity().firstInvalidField = this.upperEdit; // remember field for error handling
                upper = Double.parseDouble(this.upperEdit.getText().toString());
                this.chart.suppApp.getPropsActivity().firstInvalidField = this.periodEdit; // remember field for error handling
                period = Double.parseDouble(this.periodEdit.getText().toString());
                // All five fields parsed, so no field stays marked.
                this.chart.suppApp.getPropsActivity().firstInvalidField = null;
            } catch (Exception exc) {
                // firstInvalidField is non-null here because it is set before every parse. For
                // example, the text abc in the duration field yields 'abc' followed by the integer
                // error string.
                String errorSign = String.format("'%s' %s",
                        this.chart.suppApp.getPropsActivity().firstInvalidField.getText().toString(),
                        floatException ?
                                this.activity.getString(R.string.not_valid_float_error) :
                                this.activity.getString(R.string.not_valid_int_error));

                Toast toast = Toast.makeText(this.activity, errorSign, Toast.LENGTH_LONG);
                toast.show();

                return ChangeState.CAN_NOT;
            }

            // The checks run in this order and the first failure wins: size 1 to 64, period 1.0 to
            // 30.0, lower not equal to upper, then duration 1 to 120.
            if (size <= 0) {
                this.chart.suppApp.getPropsActivity().firstInvalidField = this.sizeEdit;
                Toast.makeText(this.activity, String.format("'%s' %s", this.sizeEdit.getText().toString(), this.activity.getString(R.string.not_valid_int_error)), Toast.LENGTH_LONG).show();
                return ChangeState.CAN_NOT;
            }
            if (size > 64) {
                this.chart.suppApp.getPropsActivity().firstInvalidField = this.sizeEdit; // remember field for error handling
                String text = this.activity.getResources().getString(R.string.text_size_too_big);
                // Locale.UK fixes how the number is printed, whatever the device locale is.
                String errorSign = String.format(Locale.UK, "%s %d", text, 64);
                Toast toast = Toast.makeText(this.activity, errorSign, Toast.LENGTH_LONG);
                toast.show();

                return ChangeState.CAN_NOT;
            }

            // Double.compare ranks NaN above every value, so an entered NaN passes this check and
            // fails the upper period check below.
            if (Double.compare(period, 1.0) < 0) {
                this.chart.suppApp.getPropsActivity().firstInvalidField = this.periodEdit; // remember field for error handling
                String text = this.activity.getResources().getString(R.string.update_period_too_small_error);
                // The resource string itself is the format pattern and receives the limit 1.0;
                // Locale.UK keeps the decimal point as a point.
                String errorSign = String.format(Locale.UK, text, 1.0);
                Toast toast = Toast.makeText(this.activity, errorSign, Toast.LENGTH_LONG);
                toast.show();

                return ChangeState.CAN_NOT;
            }

            if (Double.compare(period, 30.0) > 0) {
                this.chart.suppApp.getPropsActivity().firstInvalidField = this.periodEdit; // remember field for error handling
                String text = this.activity.getResources().getString(R.string.update_period_too_big_error);
                String errorSign = String.format(Locale.UK, text, 30.0);
                Toast toast = Toast.makeText(this.activity, errorSign, Toast.LENGTH_LONG);
                toast.show();

                return ChangeState.CAN_NOT;
            }

            // Only exact equality is rejected. Limits of 5 and 5.0 are equal, but a lower value
            // above the upper one passes.
            if (lower == upper) {
                this.chart.suppApp.getPropsActivity().firstInvalidField = this.lowerEdit; // remember field for error handling
                String text = this.activity.getResources().getString(R.string.upper_lower_equal_error);
                Toast toast = Toast.makeText(this.activity, text, Toast.LENGTH_LONG);
                toast.show();

                return ChangeState.CAN_NOT;
            }

            if (duration > 120) {
                this.chart.suppApp.getPropsActivity().firstInvalidField = this.durationEdit; // remember field for error handling
                String text = this.activity.getResources().getString(R.string.trend_duration_too_big);
                String errorSign = String.format(Locale.UK, "%s %d", text, 120);
                Toast toast = Toast.makeText(this.activity, errorSign, Toast.LENGTH_LONG);
                toast.show();

                return ChangeState.CAN_NOT;
            }

            if (duration < 1) {
                this.chart.suppApp.getPropsActivity().firstInvalidField = this.durationEdit; // remember field for error handling
                String text = this.activity.getResources().getString(R.string.trend_duration_too_small);
                String errorSign = String.format(Locale.UK, "%s %d", text, 1);
                Toast toast = Toast.makeText(this.activity, errorSign, Toast.LENGTH_LONG);
                toast.show();

                return ChangeState.CAN_NOT;
            }

            // Nothing is written to the chart until every check has passed, so a rejected apply
            // leaves the chart unchanged.
            this.chart.scaleTextSize = size;
            this.chart.lowerLimit = lower;
            this.chart.upperLimit = upper;
            // The spinner position indexes TypefaceRegistry's entry list, so both must share one
            // order. The chart stores the entry's id and resolves the typeface from that id.
            int fontIndex = this.fontSpinner.getSelectedItemPosition();

            List entries = TypefaceRegistry.getEntries();
            FontEntry currentFontEntry = (FontEntry) entries.get(fontIndex);

            this.chart.typefaceIndex = currentFontEntry.getId().intValue();
            this.chart.typeface = TypefaceRegistry.getTypeface(this.chart.typefaceIndex);

            this.chart.trendDuration = duration;
            // The period is scaled by 1000 and truncated to an int: 2.5 becomes 2500 and 1.0009
            // becomes 1000.
            this.chart.updatePeriod = (int) (period * 1000);
            this.chart.computeRefreshInterval();
            this.chart.inBackground = this.inBackgroundCheck.isChecked();
            // The preview backgrounds must be ColorDrawables. A null background keeps the chart's
            // previous color.
            ColorDrawable background = (ColorDrawable) this.scaleTextColorView.getBackground();

            if (background != null) {
                this.chart.scaleTextColor = background.getColor();
            }

            background = (ColorDrawable) this.scaleLineColorView.getBackground();

            if (background != null) {
                this.chart.scaleLineColor = background.getColor();
            }

            // The text size is converted from dp at the current zoom before the stroke widths
            // below are set, because they depend on it.
            this.chart.scalePaint.setTextSize(this.chart.panelFragment.dpToZoomedPx(this.chart.scaleTextSize));
            this.chart.scalePaint.setTypeface(this.chart.typeface);
            this.chart.scalePaint.setColor(this.chart.scaleTextColor);
            this.chart.gridPaint.setColor(this.chart.scaleLineColor);
            this.chart.tickPaint.setColor(this.chart.scaleLineColor);
            // The grid width is a tenth of the text size but never less than one zoomed dp. With
            // 30 px text it is 3 px, and ticks get 1.5 times that, 4.5 px.
            this.chart.gridPaint.setStrokeWidth(Math.max(this.chart.scalePaint.getTextSize() / 10, this.chart.panelFragment.dpToZoomedPx(1)));
            this.chart.tickPaint.setStrokeWidth(this.chart.gridPaint.getStrokeWidth() * 1.5f);
            this.chart.restartCalculation();
            this.chart.invalidate();
            // Records the current field values as saved, then stores this group through
            // setLastPropGroupEdited.
            this.refresher.markSaved();
            this.chart.setLastPropGroupEdited(group);

            return ChangeState.WHITH_CHANGES;
        }

        return ChangeState.WITHOUT_CHANGES;
    }

    /**
     * Captures the chart, its apply button, the group's input views, the activity used for strings
     * and toasts, and the notifier that is told of saves.
     */
    ChartApplyListener(PropGroupsEditor chart, Button applyButton, EditText sizeEdit, EditText durationEdit, EditText lowerEdit, EditText upperEdit, EditText periodEdit, Activity activity, Spinner fontSpinner, CheckBox inBackgroundCheck, TextView scaleTextColorView, TextView scaleLineColorView, ChangeNotifier refresher) {
        this.chart = chart;
        this.applyButton = applyButton;
        this.sizeEdit = sizeEdit;
        this.durationEdit = durationEdit;
        this.lowerEdit = lowerEdit;
        this.upperEdit = upperEdit;
        this.periodEdit = periodEdit;
        this.activity = activity;
        this.fontSpinner = fontSpinner;
        this.inBackgroundCheck = inBackgroundCheck;
        this.scaleTextColorView = scaleTextColorView;
        this.scaleLineColorView = scaleLineColorView;
        this.refresher = refresher;
    }
}
