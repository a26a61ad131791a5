/*
 * Closes the node attributes dialog, then sets its owner's attributeListener to null.
 */
package com.pridarix.pridarix;

import android.view.View;

class DismissListener implements View.OnClickListener {

	final NodeAttributesDialog dialog;

	DismissListener(NodeAttributesDialog nodeAttributesDialog) {
		this.dialog = nodeAttributesDialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		dialog.owner.attributeListener = null;
	}
}
