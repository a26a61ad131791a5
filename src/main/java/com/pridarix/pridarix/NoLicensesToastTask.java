/*
 * Runnable that shows a message dialog on the owner's activity saying there were no licenses to
 * consume.
 */
package com.pridarix.pridarix;

import app.dialog.MessageDialog2;

class NoLicensesToastTask implements Runnable
{
	final PurchaseQueryListener owner;

	NoLicensesToastTask(PurchaseQueryListener _owner)
	{
	    super();
		owner = _owner;
	}
	@Override
	public void run()
	{
		new MessageDialog2(owner.activity, "", "There were no licenses to consume", 0, false, false, -1).show();
	}
}
