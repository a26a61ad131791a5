/*
 * Runnable that shows a purchase-failed warning dialog. The dialog is built on activity1, while
 * its text comes from activity's string resources.
 */
package com.pridarix.pridarix;

import app.dialog.MessageDialog2;

class PurchaseFailedTask implements Runnable
{
	final PurchaseResultListener2 owner;

	@Override
	public void run()
	{
		new MessageDialog2(owner.activity1, "", owner.activity.getString(R.string.purchase_failed), R.drawable.warning, false, false, -1).show();
	}
	PurchaseFailedTask(PurchaseResultListener2 _owner)
	{
	    super();
		owner = _owner;
	}
}
