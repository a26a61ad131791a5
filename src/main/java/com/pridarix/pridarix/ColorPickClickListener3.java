/*
 * Click listener that opens an AssetPickerDialog. Its ImageControlPathCallback wraps this
 * listener, which gives the callback access to the owner, preview image and button.
 */
package com.pridarix.pridarix;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import app.dialog.AssetPickerDialog;

class ColorPickClickListener3 implements View.OnClickListener {	
	final ImageControl owner;
	final ImageView preview;
	final Button button;
	final Activity activity;
	
	@Override
	public void onClick (View v) {
		new AssetPickerDialog (activity, new ImageControlPathCallback (this)).show();
	}
	

	ColorPickClickListener3 (ImageControl owner, Activity activity, 
			ImageView preview, Button button) {
		this.owner = owner;
		this.activity = activity;
		this.preview = preview;
		this.button = button;
	}
}
