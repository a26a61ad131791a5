/*
 * Validates the sector settings of a circular gauge from its properties dialog and applies them.
 * Two sector end values are parsed and checked against the gauge's limits and against each other,
 * then stored together with three sector colors read from the color views' backgrounds. The
 * properties activity's firstInvalidField is shared state that points at the field that failed,
 * and it is null when every check passes. The returned ChangeState says whether changes were
 * applied, refused or absent.
 */
package com.pridarix.pridarix;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.changes.ChangeState;

class SectorApplyCallback implements ApplyCallback {
    final Button okButton;
    final EditText editText1;
    final EditText editText2;
    final Activity activity;
    final TextView view1;
    final TextView view2;
    final TextView view3;
    final ChangeNotifier updater;
    final CircularGauge owner;

    @Override
    public ChangeState apply(int propGroup) {
        double s1, s2;
        // A disabled OK button means there is nothing to apply, so no field is parsed.
        if (!this.okButton.isEnabled()) {
            return ChangeState.WITHOUT_CHANGES;
        }
        owner.app2.getPropsActivity().firstInvalidField = null;
        try {
            // Each field is stored in firstInvalidField just before it is parsed, so the catch
            // block knows which one threw; a valid end1 and "abc" in end2 leaves editText2 marked.
            s1 = Double.parseDouble((owner.app2.getPropsActivity().firstInvalidField = this.editText1).getText().toString());
            s2 = Double.parseDouble((owner.app2.getPropsActivity().firstInvalidField = this.editText2).getText().toString());
            owner.app2.getPropsActivity().firstInvalidField = null;
        } catch (Exception e2) {
            String fieldName = owner.app2.getPropsActivity().firstInvalidField.getText().toString();
            String msg = String.format("'%s' %s", fieldName, this.activity.getString(R.string.not_valid_float_error));
            // The message quotes the field's own text, for example 'abc', followed by the
            // localized error; duration 1 is Toast.LENGTH_LONG.
            Toast.makeText(this.activity, (CharSequence)msg, 1).show();
            return ChangeState.CAN_NOT;
        }
        // The limits may be stored in either order, so min and max are derived; with upperLimit 0
        // and lowerLimit 100, both ends must lie in 0..100.
        double max = Math.max(owner.upperLimit, owner.lowerLimit);
        double min = Math.min(owner.upperLimit, owner.lowerLimit);
        owner.app2.getPropsActivity().firstInvalidField = null;
        if (s1 > max || s1 < min) {
            owner.app2.getPropsActivity().firstInvalidField = this.editText1;
        }
        // When both ends are out of range this check overwrites the first, so editText2 is the
        // field marked.
        if (s2 > max || s2 < min) {
            owner.app2.getPropsActivity().firstInvalidField = this.editText2;
        }
        if (owner.app2.getPropsActivity().firstInvalidField != null) {
            Toast.makeText(this.activity, (CharSequence)this.activity.getString(R.string.sector_end_out_limits_error), 1).show();
            return ChangeState.CAN_NOT;
        }
        // Equal ends are refused too, since end1 must be strictly below end2; 30 and 30 fails.
        if (s1 >= s2) {
            owner.app2.getPropsActivity().firstInvalidField = this.editText2;
            Toast.makeText(this.activity, (CharSequence)this.activity.getString(R.string.sector_end1_greater_end2_error), 1).show();
            return ChangeState.CAN_NOT;
        }
        owner.sector1End = s1;
        owner.sector2End = s2;
        // A color view without a background leaves that sector's color unchanged.
        Drawable drawable = this.view1.getBackground();
        if (drawable != null) {
            owner.sector1Color = ((ColorDrawable)drawable).getColor();
        }
        drawable = this.view2.getBackground();
        if (drawable != null) {
            owner.sector2Color = ((ColorDrawable)drawable).getColor();
        }
        drawable = this.view3.getBackground();
        if (drawable != null) {
            owner.sector3Color = ((ColorDrawable)drawable).getColor();
        }
        // Only after every check passes is the gauge redrawn, the change marked, and the edited
        // property group recorded.
        owner.scheduleRedraw();
        owner.invalidate();
        this.updater.markSaved();
        owner.setLastPropGroupEdited(propGroup);
        return ChangeState.WHITH_CHANGES;
    }

    SectorApplyCallback(CircularGauge gauge, Button b, EditText e1, EditText e2, Activity a, TextView v1, TextView v2, TextView v3, ChangeNotifier ul) {
        owner = gauge;
        okButton = b;
        editText1 = e1;
        editText2 = e2;
        activity = a;
        view1 = v1;
        view2 = v2;
        view3 = v3;
        updater = ul;
    }
}
