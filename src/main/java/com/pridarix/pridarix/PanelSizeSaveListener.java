/*
 * Validates and applies a panel's position and size from four integer fields and a square
 * checkbox. Values are parsed in order while firstInvalidField names the field being read, so a
 * parse error can quote it. Left plus width and top plus height may not exceed 2000. Width and,
 * unless square, height may not exceed the control's maximum size. On success it updates the
 * control's geometry and layout, sets the panel's square mode, resizes the canvas, hides the
 * keyboard, flags a pending re-dimension and resets the change baseline.
 */
package com.pridarix.pridarix;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.Locale;

import app.changes.ChangeState;

class PanelSizeSaveListener implements ApplyCallback {
    final ResizableControlView control;
    final Activity activity;
    final Button btnApply;
    final CheckBox isSquare;
    final EditText pHeight;
    final EditText pLeft;
    final EditText pTop;
    final EditText pWidth;
    final View panelShape;
    final ChangeNotifier saver;
    final Activity thisActivity;
    final View thisLayout;

    PanelSizeSaveListener(ResizableControlView panelControlView, Button button, View view, EditText editText, EditText editText2, EditText editText3, EditText editText4, Activity activity, CheckBox checkBox, Activity activity2, View view2, ChangeNotifier dirtyTracker) {
        this.control = panelControlView;
        this.btnApply = button;
        this.panelShape = view;
        this.pLeft = editText;
        this.pTop = editText2;
        this.pWidth = editText3;
        this.pHeight = editText4;
        this.activity = activity;
        this.isSquare = checkBox;
        this.thisActivity = activity2;
        this.thisLayout = view2;
        this.saver = dirtyTracker;
    }

    @Override // ApplyCallback
    public ChangeState apply(int propGroupIndex) {
        int newLeft;
        int newTop;
        int NewWidth;
        int NewHeight;
        // A disabled apply button means no edits, so nothing is validated.
        if (!this.btnApply.isEnabled()) {
            return ChangeState.WITHOUT_CHANGES;
        }
        RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams) this.panelShape.getLayoutParams();
        this.control.application.getPropsActivity().firstInvalidField = null;
        try {
            this.control.application.getPropsActivity().firstInvalidField = this.pLeft;
            newLeft = Integer.parseInt(this.pLeft.getText().toString());
            this.control.application.getPropsActivity().firstInvalidField = this.pTop;
            newTop = Integer.parseInt(this.pTop.getText().toString());
            this.control.application.getPropsActivity().firstInvalidField = this.pWidth;
            NewWidth = Integer.parseInt(this.pWidth.getText().toString());
            this.control.application.getPropsActivity().firstInvalidField = this.pHeight;
            NewHeight = Integer.parseInt(this.pHeight.getText().toString());
        } catch (NumberFormatException e) {
            // Only NumberFormatException is caught. The quoted text is from the field whose parse
            // failed.
            Toast.makeText(this.activity, String.format("'%s' %s", this.control.application.getPropsActivity().firstInvalidField.getText().toString(), this.activity.getString(R.string.not_valid_int_error)), 1).show();
            return ChangeState.CAN_NOT;
        }
        // For example, left 1500 with width 600 sums to 2100, so it is rejected and the left field
        // is flagged.
        if (newLeft + NewWidth > 2000) {
            this.control.application.getPropsActivity().firstInvalidField = this.pLeft;
            String errorPanelLeft = String.format(Locale.UK, "%s + %s %s %d", this.activity.getResources().getString(R.string.left_name), this.activity.getResources().getString(R.string.width_name), this.activity.getResources().getString(R.string.max_panel_sum_error), 2000);
            Toast.makeText(this.activity, errorPanelLeft, 1).show();
            return ChangeState.CAN_NOT;
        }
        // The same 2000 limit applies vertically, and the top field is flagged.
        if (newTop + NewHeight > 2000) {
            this.control.application.getPropsActivity().firstInvalidField = this.pTop;
            String errorPanelTop = String.format(Locale.UK, "%s + %s %s %d", this.activity.getResources().getString(R.string.top_name), this.activity.getResources().getString(R.string.height_name), this.activity.getResources().getString(R.string.max_panel_sum_error), 2000);
            Toast.makeText(this.activity, errorPanelTop, 1).show();
            return ChangeState.CAN_NOT;
        }
        // Reset here, because a non-null firstInvalidField is the signal for a size error below.
        this.control.application.getPropsActivity().firstInvalidField = null;
        // A width over the maximum flags the width field.
        if (NewWidth > this.control.getMaximumSize()) {
            this.control.application.getPropsActivity().firstInvalidField = this.pWidth;
        }
        // In square mode the height is not checked, because it is replaced by the width below. If
        // both width and height are too large, the height field ends up flagged.
        if (NewHeight > this.control.getMaximumSize() && !this.isSquare.isChecked()) {
            this.control.application.getPropsActivity().firstInvalidField = this.pHeight;
        }
        if (this.control.application.getPropsActivity().firstInvalidField != null) {
            // The size message is filled with the width and height names and the maximum size.
            String errorPanelSize = String.format(Locale.UK, this.activity.getResources().getString(R.string.max_panel_size_error), this.activity.getResources().getString(R.string.width_name), this.activity.getResources().getString(R.string.height_name), Integer.valueOf(this.control.getMaximumSize()));
            Toast.makeText(this.activity, errorPanelSize, 1).show();
            return ChangeState.CAN_NOT;
        }
        this.control.left = newLeft;
        this.control.top = newTop;
        this.control.width = NewWidth;
        this.control.height = NewHeight;
        // A square panel copies the width into the height. For example, 300 by 500 becomes 300 by
        // 300.
        if (this.isSquare.isChecked()) {
            this.control.height = this.control.width;
        }
        // Layout params are applied only after all four geometry fields are set.
        this.control.applyLayoutParams();
        ((PanelControl) this.panelShape).setSquare(this.isSquare.isChecked());
        ((PanelControl) this.panelShape).getPanelFragment().updateCanvasSize();
        ((InputMethodManager) this.thisActivity.getSystemService("input_method")).hideSoftInputFromWindow(this.thisLayout.getWindowToken(), 0);
        ((PanelControl) this.panelShape).setPendingRedim(true);
        // The baseline is reset after the panel is resized, and the edited group is then recorded.
        this.saver.markSaved();
        this.control.setLastPropGroupEdited(propGroupIndex);
        return ChangeState.WHITH_CHANGES;
    }
}
