/*
 * Runnable that shows a purchase-completed message dialog; the dialog is attached to the
 * listener's activity1, while its title and text come from string resources of the listener's
 * activity.
 */
package com.pridarix.pridarix;

import app.dialog.MessageDialog2;

class PurchaseSuccessRunnable implements Runnable {
	final PurchaseResultListener2 listener;

	@Override
	public void run() {
		new MessageDialog2(listener.activity1, 
                listener.activity.getString(R.string.purchase_completed),
                listener.activity.getString(R.string.std_purchase_msg),
                R.drawable.ic_custom_ok, false, false, -1).show();
	}

	PurchaseSuccessRunnable(PurchaseResultListener2 purchaseResultListener2) {
		listener = purchaseResultListener2;
	}
}
