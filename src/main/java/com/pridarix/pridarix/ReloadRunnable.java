/*
 * Runnable that reloads the activity held by the purchase result listener when run.
 */
package com.pridarix.pridarix;

class ReloadRunnable implements Runnable {
	final PurchaseResultListener2 listener;

	@Override
	public void run() {
		listener.activity.reload();
	}

	ReloadRunnable(PurchaseResultListener2 purchaseResultListener2) {
		listener = purchaseResultListener2;
	}
}
