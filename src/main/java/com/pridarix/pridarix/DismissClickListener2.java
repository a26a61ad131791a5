/*
 * Click listener that dismisses the ClearTrendDialog it was built with, whichever view is clicked.
 */
package com.pridarix.pridarix;

import android.view.View;

class DismissClickListener2 implements View.OnClickListener {
	final ClearTrendDialog dialog;

	@Override
	public void onClick(View v) {
		this.dialog.dismiss();
	}

	DismissClickListener2(ClearTrendDialog clearTrendDialog) {
		dialog = clearTrendDialog;
	}
}
