/*
 * Writes an image choice, rotation and write text to a write-image control when its property group
 * is applied. When Apply is disabled it reports no changes. Otherwise it stores the values, hides
 * the keyboard, marks the tracker saved, re-attaches the control and records the edited group.
 */
package com.pridarix.pridarix;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import app.changes.ChangeState;

class StringPropertyApplier implements ApplyCallback {
	final WriteImageControl owner;
	final Button button;
	final ImageView imageView;
	final ImageButton imageButton;
	final EditText edit;
	final Activity activity;
	final View view;
	final ChangeNotifier tracker;

	StringPropertyApplier(WriteImageControl owner, Button button, ImageView imageView, ImageButton imageButton, EditText edit, Activity activity, View view, ChangeNotifier tracker) {
		this.owner=owner;
		this.button=button;
		this.imageView=imageView;
		this.imageButton=imageButton;
		this.edit=edit;
		this.activity=activity;
		this.view=view;
		this.tracker=tracker;
	}

	@Override
	public ChangeState apply(int lgpe)
	{
		if (!button.isEnabled())
		{
			return ChangeState.WITHOUT_CHANGES;
		}
		// Image file and rotation travel in view tags; the image button's tag must be an
		// Integer.
		owner.imageFile =(String)imageView.getTag();
		owner.rotation =(Integer)imageButton.getTag();
		// The text is stored as typed, with no parsing, so an empty field stores an empty string.
		owner.writeValue =edit.getText().toString();
		InputMethodManager inputMethodManager = ((InputMethodManager) activity.getSystemService("input_method"));
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		tracker.markSaved();
		owner.onAttach();
		owner.setLastPropGroupEdited(lgpe);
		return ChangeState.WHITH_CHANGES;
	}
}
