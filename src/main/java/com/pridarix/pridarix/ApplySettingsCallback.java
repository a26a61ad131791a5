/*
 * Checks and commits a line control's property form when the apply step runs. The five integer
 * inputs are parsed in a fixed order, and each one is first recorded in the props activity's
 * firstInvalidField. If a parse or range check fails, that field still points at the culprit and a
 * toast explains why. When every check passes, the values go into the owner and the stroke is
 * scaled through the host's zoom. The paint colour comes from the preview's background, then the
 * panel canvas is resized, the soft keyboard is hidden and the change notifier is told the form
 * was saved.
 */
package com.pridarix.pridarix;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import app.changes.ChangeState;

class ApplySettingsCallback implements ApplyCallback
{
	final LineControl owner;
	final Button applyButton;
	final EditText widthInput;
	final EditText heightInput;
	final EditText xInput;
	final EditText yInput;
	final EditText strokeWidthInput;
	final Activity activity;
	final TextView colorView;
	final View controlView;
	final View focusView;
	final ChangeNotifier refresher;

	@Override
	public ChangeState apply(int propGroupId)
	{
		// A disabled apply button is taken to mean nothing differs from the stored state, so
		// nothing is parsed or written and the caller gets WITHOUT_CHANGES.
		if (!applyButton.isEnabled())
			return ChangeState.WITHOUT_CHANGES;
		else
		{
			// Cleared first so that a field left over from an earlier apply is never reported.
			owner.application.getPropsActivity().firstInvalidField = null;
			int width = 0, height = 0, x = 0, y = 0, strokeWidth = 0;
			try
			{
				// The field being parsed is remembered so that a parse error can name it
				width = Integer.parseInt((owner.application.getPropsActivity().firstInvalidField = widthInput).getText().toString());
				height = Integer.parseInt((owner.application.getPropsActivity().firstInvalidField = heightInput).getText().toString());
				x = Integer.parseInt((owner.application.getPropsActivity().firstInvalidField = xInput).getText().toString());
				y = Integer.parseInt((owner.application.getPropsActivity().firstInvalidField = yInput).getText().toString());
				strokeWidth = Integer.parseInt((owner.application.getPropsActivity().firstInvalidField = strokeWidthInput).getText().toString());
			}
			catch (NumberFormatException ex)
			{
				// firstInvalidField is the last field assigned before the throw. For example, if
				// width parses but heightInput holds 12a, the toast quotes 12a.
				String message = String.format("'%s' %s", owner.application.getPropsActivity().firstInvalidField.getText().toString(), activity.getString(R.string.not_valid_int_error));
				Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
				return ChangeState.CAN_NOT;
			}
			// Reset before the range checks. When several values exceed 2000 the last check wins,
			// so width 2500 together with y 3000 flags yInput.
			owner.application.getPropsActivity().firstInvalidField = null;
			if (width > 2000)
				owner.application.getPropsActivity().firstInvalidField = widthInput;
			if (height > 2000)
				owner.application.getPropsActivity().firstInvalidField = heightInput;
			if (x > 2000)
				owner.application.getPropsActivity().firstInvalidField = xInput;
			if (y > 2000)
				owner.application.getPropsActivity().firstInvalidField = yInput;
			if (owner.application.getPropsActivity().firstInvalidField != null)
			{
				String message = String.format(Locale.UK, "%s %d", activity.getResources().getString(R.string.max_panel_error), 2000);
				Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
				return ChangeState.CAN_NOT;
			}
			// The stroke limit of 20 is checked only after all four size values have passed their
			// 2000 limit.
			if (strokeWidth > 20)
			{
				owner.application.getPropsActivity().firstInvalidField = strokeWidthInput;
				String message = String.format(Locale.UK, "%s %d", activity.getResources().getString(R.string.max_line_width_error), 20);
				Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
				return ChangeState.CAN_NOT;
			}
			// Width and height are stored in x1 and y1, and x and y in x2 and y2; updateBounds
			// below works from these fields.
			owner.x1 = width;
			owner.y1 = height;
			owner.x2 = x;
			owner.y2 = y;
			owner.lineWidth = strokeWidth;
			// lineWidth keeps the value as typed, while the paint gets that value converted to
			// zoomed pixels by the host.
			owner.linePaint.setStrokeWidth(owner.host.dpToZoomedPx(strokeWidth));
			ColorDrawable drawable = (ColorDrawable)colorView.getBackground();
			// With no background drawable the paint keeps its current colour.
			if (drawable != null)
				owner.linePaint.setColor(drawable.getColor());
			owner.updateBounds();
			((PanelControl)controlView).getPanelFragment().updateCanvasSize();
			// The keyboard is hidden only on success, so after a failed check the user can keep
			// editing the flagged field.
			InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
			((PanelControl)controlView).setPendingRedim(true);
			this.refresher.markSaved();
			owner.setLastPropGroupEdited(propGroupId);
			return ChangeState.WHITH_CHANGES;
		}
	}
	ApplySettingsCallback(LineControl _owner, Button _applyButton, EditText _widthInput, EditText _heightInput, EditText _xInput, EditText _yInput, EditText _strokeWidthInput, Activity _activity, TextView _colorView, View _controlView, View _focusView, ChangeNotifier _refresher)
	{
	    super();
		this.owner = _owner;
		this.applyButton = _applyButton;
		this.widthInput = _widthInput;
		this.heightInput = _heightInput;
		this.xInput = _xInput;
		this.yInput = _yInput;
		this.strokeWidthInput = _strokeWidthInput;
		this.activity = _activity;
		this.colorView = _colorView;
		this.controlView = _controlView;
		this.focusView = _focusView;
		this.refresher = _refresher;
	}
}
