/*
 * Runnable that shows an information dialog about registered purchases with the given message
 * text, attached to the query listener's activity1 and titled from a string resource of its
 * activity.
 */
package com.pridarix.pridarix;

import app.dialog.MessageDialog2;

class ShowMessageRunnable implements Runnable {
	final PurchaseQueryListener listener;
	final String message;

	@Override
	public void run() {
		new MessageDialog2(listener.activity1, 
                listener.activity.getString(R.string.registered_purchases_title),
                message,
                R.drawable.info, false, false, -1).show();		
	}

	ShowMessageRunnable(PurchaseQueryListener purchaseQueryListener, String string) {
		listener = purchaseQueryListener;
		message = string;
	}
}
