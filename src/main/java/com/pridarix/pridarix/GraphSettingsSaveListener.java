/*
 * Validates a gauge's settings form and applies it to the gauge when the apply step runs. The
 * input is parsed field by field, and the props activity's firstInvalidField tracks which field
 * failed. Text size must fall in 1..64, the limits must differ and the divider must be non-zero.
 * On success it copies values, colours and typeface into the gauge, rebuilds the text and tick
 * paints, schedules a redraw and resets the change baseline. The result is WITHOUT_CHANGES when
 * the apply button is disabled, CAN_NOT after any error toast, and WHITH_CHANGES after applying.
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

import java.util.Locale;

import app.changes.ChangeState;

class GraphSettingsSaveListener implements ApplyCallback {
    final CircularGauge control;
    final Activity activity;
    final CheckBox chkBold;
    final Button btnApply;
    final TextView bwidth;
    final TextView bwidth2;
    final EditText inpDivisor;
    final EditText inpExtra;
    final Spinner font;
    final EditText inpBarSize;
    final EditText inpLower;
    final ChangeNotifier saver;
    final EditText inpUpper;

    GraphSettingsSaveListener(CircularGauge checkBoxOwner, Button button, EditText editText, EditText editText2, EditText editText3, EditText editText4, EditText editText5, Activity activity, Spinner spinner, TextView textView, TextView textView2, CheckBox checkBox, ChangeNotifier dirtyTracker) {
        this.control = checkBoxOwner;
        this.btnApply = button;
        this.inpBarSize = editText;
        this.inpUpper = editText2;
        this.inpLower = editText3;
        this.inpDivisor = editText4;
        this.inpExtra = editText5;
        this.activity = activity;
        this.font = spinner;
        this.bwidth = textView;
        this.bwidth2 = textView2;
        this.chkBold = checkBox;
        this.saver = dirtyTracker;
    }

    @Override // ApplyCallback
    public ChangeState apply(int propGroupIndex) {
        // A disabled apply button means nothing changed since the last save, so no parsing is
        // done.
        if (!this.btnApply.isEnabled()) {
            return ChangeState.WITHOUT_CHANGES;
        }
        this.control.app2.getPropsActivity().firstInvalidField = null;
        // Set once the integer field is parsed, so errors after it refer to decimal input
        boolean parsingFloats = false;
        int barSize;
        double upper;
        double lower;
        double divisor;
        double extra;
        try {
            // firstInvalidField is set before each parse. If that parse throws, the catch block
            // knows which field to quote and highlight.
            this.control.app2.getPropsActivity().firstInvalidField = this.inpBarSize;
            barSize = Integer.parseInt(this.inpBarSize.getText().toString());
            this.control.app2.getPropsActivity().firstInvalidField = this.inpUpper;
            parsingFloats = true;
            upper = Double.parseDouble(this.inpUpper.getText().toString());
            this.control.app2.getPropsActivity().firstInvalidField = this.inpLower;
            lower = Double.parseDouble(this.inpLower.getText().toString());
            this.control.app2.getPropsActivity().firstInvalidField = this.inpDivisor;
            divisor = Double.parseDouble(this.inpDivisor.getText().toString());
            this.control.app2.getPropsActivity().firstInvalidField = this.inpExtra;
            extra = Double.parseDouble(this.inpExtra.getText().toString());
            this.control.app2.getPropsActivity().firstInvalidField = null;
        } catch (Exception e) {
            // The toast quotes the offending text. parsingFloats decides between the integer and
            // decimal error messages.
            Toast.makeText(this.activity, String.format("'%s' %s", this.control.app2.getPropsActivity().firstInvalidField.getText().toString(), this.activity.getString(parsingFloats ? R.string.not_valid_float_error : R.string.not_valid_int_error)), 1).show();
            return ChangeState.CAN_NOT;
        }
        // Text size is limited to 1..64. For example, 0 gives the invalid-integer message and 65
        // gives the too-big message ending in 64.
        if (barSize <= 0) {
            this.control.app2.getPropsActivity().firstInvalidField = this.inpBarSize;
            Toast.makeText(this.activity, String.format("'%s' %s", this.inpBarSize.getText().toString(), this.activity.getString(R.string.not_valid_int_error)), 1).show();
            return ChangeState.CAN_NOT;
        } else if (barSize > 64) {
            this.control.app2.getPropsActivity().firstInvalidField = this.inpBarSize;
            String errorBarSize = String.format(Locale.UK, "%s %d", this.activity.getResources().getString(R.string.text_size_too_big), 64);
            Toast.makeText(this.activity, errorBarSize, 1).show();
            return ChangeState.CAN_NOT;
        } else if (upper == lower) {
            this.control.app2.getPropsActivity().firstInvalidField = this.inpUpper;
            String errorUpperLower = this.activity.getResources().getString(R.string.upper_lower_equal_error);
            Toast.makeText(this.activity, errorUpperLower, 1).show();
            return ChangeState.CAN_NOT;
        } else if (divisor == 0.0d) {
            this.control.app2.getPropsActivity().firstInvalidField = this.inpDivisor;
            String errorDivZero = this.activity.getResources().getString(R.string.dividernotzero_error);
            Toast.makeText(this.activity, errorDivZero, 1).show();
            return ChangeState.CAN_NOT;
        } else {
            this.control.textSize = barSize;
            this.control.upperLimit = upper;
            this.control.lowerLimit = lower;
            // The spinner position is mapped through TypefaceRegistry's entry list. This relies on
            // the spinner holding the adapter built from that same registry.
            this.control.typefaceIndex = (Integer) ((FontEntry) TypefaceRegistry.getEntries().get(this.font.getSelectedItemPosition())).getId();
            this.control.typeface = TypefaceRegistry.getTypeface(this.control.typefaceIndex);
            this.control.connection.divider = divisor;
            this.control.gaugeTestValue = extra;
            this.control.onAttach();
            // A view with no background leaves the stored colour unchanged.
            ColorDrawable background = (ColorDrawable) this.bwidth.getBackground();
            if (background != null) {
                this.control.textColor = background.getColor();
            }
            ColorDrawable background2 = (ColorDrawable) this.bwidth2.getBackground();
            if (background2 != null) {
                this.control.pointerPaint.setColor(background2.getColor());
            }
            // The writable flag comes from the checkbox that FieldsRefreshListener fills from the
            // same field.
            this.control.connection.writable = this.chkBold.isChecked();
            // The text size is turned into zoomed pixels through the panel fragment before it
            // reaches the paint.
            this.control.textPaint.setTextSize(this.control.panelFragment.dpToZoomedPx(this.control.textSize));
            this.control.textPaint.setTypeface(this.control.typeface);
            this.control.textPaint.setColor(this.control.textColor);
            this.control.majorTickPaint.setColor(this.control.textColor);
            this.control.minorTickPaint.setColor(this.control.textColor);
            // The major tick width is a tenth of the text size, but at least 1 zoomed dp. For
            // example, a text size of 30 px gives 3 px, and the minor ticks below get 4.5 px.
            this.control.majorTickPaint.setStrokeWidth(Math.max(this.control.textPaint.getTextSize() / 10.0f, this.control.panelFragment.dpToZoomedPx(1)));
            this.control.minorTickPaint.setStrokeWidth(this.control.majorTickPaint.getStrokeWidth() * 1.5f);
            // Both a scheduled redraw and an immediate invalidate are requested after all paints
            // are updated.
            this.control.scheduleRedraw();
            this.control.invalidate();
            // The baseline is reset only after every value is applied, so the next change check
            // compares against the applied state.
            this.saver.markSaved();
            this.control.setLastPropGroupEdited(propGroupIndex);
            return ChangeState.WHITH_CHANGES;
        }
    }
}
