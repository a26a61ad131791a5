package com.pridarix.pridarix;

import app.dialog.MessageDialog2;

class LitePurchaseSuccessRunnable implements Runnable {
	final PurchaseResultListener2 owner;
	
	@Override
	public void run() { 
 		// The dialog is built on owner.activity1, while its strings come from owner.activity.
 		new MessageDialog2 (owner.activity1, 
 				owner.activity.getString (R.string.purchase_completed),
 				owner.activity.getString (R.string.lite_purchase_msg),
 				R.drawable.ic_custom_ok, false, false, -1).show();
	}

	LitePurchaseSuccessRunnable (PurchaseResultListener2 owner) {
		this.owner = owner;
	}
}
