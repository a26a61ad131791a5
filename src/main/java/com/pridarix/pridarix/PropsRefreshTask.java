/*
 * Runnable that reloads the activity held by the purchase query listener when run.
 */
package com.pridarix.pridarix;

class PropsRefreshTask implements Runnable {
	final PurchaseQueryListener listener;

	@Override
	public void run() {
		listener.activity.reload();
	}

	PropsRefreshTask(PurchaseQueryListener purchaseQueryListener) {
		listener = purchaseQueryListener;
	}
}
