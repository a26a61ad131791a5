/*
 * Applies three numeric fields and an image choice to an increase-image control when its property
 * group is confirmed. It returns one ChangeState. It reports no changes when Apply is disabled and
 * refuses when a field fails to parse. Otherwise it writes the values, hides the keyboard, marks
 * the tracker saved, re-attaches the control and reports changes.
 */
package com.pridarix.pridarix;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;
import app.changes.ChangeState;

class NumericPropertyApplier implements ApplyCallback {
	final IncreaseImageControl owner;
	final Button button;
	final EditText edit1;
	final EditText edit2;
	final EditText edit3;
	final Activity activity;
	final ImageView imageView;
	final ImageButton imageButton;
	final View view;
	final ChangeNotifier tracker;

	NumericPropertyApplier(IncreaseImageControl owner, Button button, EditText edit1, EditText edit2, EditText edit3, Activity activity, ImageView imageView, ImageButton imageButton, View view, ChangeNotifier tracker) {
		this.owner=owner;
		this.button=button;
		this.edit1=edit1;
		this.edit2=edit2;
		this.edit3=edit3;
		this.activity=activity;
		this.imageView=imageView;
		this.imageButton=imageButton;
		this.view=view;
		this.tracker=tracker;
	}

	@Override
	public ChangeState apply(int lgpe)
	{
		// When Apply is disabled, the method reports no changes and leaves the control as it is.
		if (!button.isEnabled())
		{
			return ChangeState.WITHOUT_CHANGES;
		}
		double value1;
		double value2;
		double value3;
		owner.application.getPropsActivity().firstInvalidField=null;
		// All three fields parse before any control field is written, so a bad value leaves the
		// control unchanged.
		try
		{
			// the field being parsed is remembered so the error message can show its text
			value1=Double.parseDouble((owner.application.getPropsActivity().firstInvalidField=edit1).getText().toString());
			value2=Double.parseDouble((owner.application.getPropsActivity().firstInvalidField=edit2).getText().toString());
			value3=Double.parseDouble((owner.application.getPropsActivity().firstInvalidField=edit3).getText().toString());
		}
		catch (Exception e)
		{
			// firstInvalidField now holds the field that failed. For example, edit2 holding "abc"
			// yields 'abc' followed by the error string.
			String message=String.format("'%s' %s",owner.application.getPropsActivity().firstInvalidField.getText().toString(), activity.getString(R.string.not_valid_float_error));
			Toast.makeText(activity,message,Toast.LENGTH_LONG).show();
			return ChangeState.CAN_NOT;
		}

		owner.imageFile =(String)imageView.getTag();
		owner.rotation =(Integer)imageButton.getTag();
		// The first field becomes the step, the second the maximum and the third the minimum.
		owner.incrementStep = value1;
		owner.maxValue = value2;
		owner.minValue = value3;
		InputMethodManager inputMethodManager = ((InputMethodManager) activity.getSystemService("input_method"));
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		// The tracker's snapshot is saved from the applied values, so later checks compare against
		// them.
		tracker.markSaved();
		owner.onAttach();
		owner.setLastPropGroupEdited(lgpe);
		return ChangeState.WHITH_CHANGES;
	}
}
