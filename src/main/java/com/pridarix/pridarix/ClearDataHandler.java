package com.pridarix.pridarix;

import android.content.DialogInterface;

/**
 * Forgets the "verifying purchase" dialog once it closes, so the next one can open.
 */
class ClearDataHandler implements DialogInterface.OnDismissListener {
	final PurchaseWaitRunnable owner;

	ClearDataHandler(PurchaseWaitRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		owner.activity.currentDialog = null;
	}
}
