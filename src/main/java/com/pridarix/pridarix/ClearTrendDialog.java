/*
 * Dialog that lists the owner's channels as check boxes, up to five of them. Each box starts
 * unchecked, with its label and line colour taken from the matching channel, and boxes beyond the
 * channel count are hidden. OK and Cancel pass this dialog to their listeners, so those listeners
 * can reach the filled checkBoxes array.
 */
package com.pridarix.pridarix;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

class ClearTrendDialog extends androidx.appcompat.app.AppCompatDialog {
	PropGroupsEditor host;
	final PropGroupsEditor owner;
	/**
	 * Five fixed slots, one for each of the chkChannel0 to chkChannel4 views; channels past the
	 * fifth get no box.
	 */
	CheckBoxLine[] checkBoxes = new CheckBoxLine[5];		
		
	/**
	 * Only owner is used here to supply the channels; activity is kept in host.
	 */
	public ClearTrendDialog (PropGroupsEditor owner, Context ctx, PropGroupsEditor activity) {
		super (ctx);		

		this.owner = owner;
		this.host = activity;
	}
	
	@Override
	protected void onCreate (Bundle savedInstanceState) {    	
		super.onCreate (savedInstanceState);
       
        // The Android window feature has to be requested before setContentView adds content, so
        // this call stays above it.
        requestWindowFeature (Window.FEATURE_NO_TITLE);
        
        setContentView (R.layout.cleartrenddialog);

        // Replaces the default window background with a transparent one, so only what the layout
        // draws is visible.
        getWindow().setBackgroundDrawable (new ColorDrawable (Color.TRANSPARENT));

        checkBoxes[0] = (CheckBoxLine) findViewById (R.id.chkChannel0);
        checkBoxes[1] = (CheckBoxLine) findViewById (R.id.chkChannel1);
        checkBoxes[2] = (CheckBoxLine) findViewById (R.id.chkChannel2);
        checkBoxes[3] = (CheckBoxLine) findViewById (R.id.chkChannel3);
        checkBoxes[4] = (CheckBoxLine) findViewById (R.id.chkChannel4);

        // Fill one check box per channel and hide the rest
        int j = 0; 	
        // j follows the slot index. With three channels, slots 0 to 2 are filled and slots 3 and 4
        // are set to GONE.
        for (CheckBoxLine l : checkBoxes) {
        	if (j < owner.channels.size()) {
        		l.setText(owner.channels.get(j).label);        		
        		l.setChecked (false);
        		l.setLineColor (owner.channels.get(j).color);
        	}
        	else
        		l.setVisibility (View.GONE);
        	
      	j++;
        }
              
        Button okButton = (Button) findViewById (R.id.btnOk);
        Button cancelButton = (Button) findViewById (R.id.btnCancel);
        
        okButton.setOnClickListener (new ApplyCheckedOptionsListener (this));
        cancelButton.setOnClickListener (new DismissClickListener2 (this));           
	}	
}
