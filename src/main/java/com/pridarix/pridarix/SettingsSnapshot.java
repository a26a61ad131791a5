/*
 * ChangeNotifier for the text-format page. markSaved stores a snapshot string in spAlignment's tag
 * and disables the button. checkChanged enables the button only while the current snapshot differs
 * from that tag.
 */
package com.pridarix.pridarix;

import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

class SettingsSnapshot implements ChangeNotifier	{
	final TextFormatProp owner;
	final Spinner spAlignment, spBorder, spTextSize;
	final EditText inpText;
	final TextView txtBackg;
	final Button button;
	
	@Override
	public void markSaved() {		
		spAlignment.setTag (currentState());				
		button.setEnabled(false);
	}
	
	@Override
	public void checkChanged() {	
		// markSaved() must run first; until then the tag is null.
		button.setEnabled (!spAlignment.getTag().equals (currentState()));
	}
	
	/**
	 * Joins the three spinner positions, the background colour and the text with no separators.
	 * For positions 1, 2 and 3, colour -1 and text "ab", the result is "123-1ab". The background
	 * must be a ColorDrawable, or the cast fails.
	 */
	public String currentState() {
		return "" + spAlignment.getSelectedItemPosition() +  
				spBorder.getSelectedItemPosition() +  
				spTextSize.getSelectedItemPosition() +  
				((ColorDrawable) txtBackg.getBackground()).getColor() + 
				inpText.getText().toString();
	}

	SettingsSnapshot (TextFormatProp owner, Spinner spAlignment, Spinner spBorder,
			Spinner spTextSize, TextView txtBackg, 
			EditText inpText, Button button) {
		this.owner = owner;
		this.spAlignment = spAlignment;
		this.spBorder = spBorder;
		this.spTextSize = spTextSize;
		this.txtBackg = txtBackg;
		this.inpText = inpText;
		this.button = button;
	}
}
