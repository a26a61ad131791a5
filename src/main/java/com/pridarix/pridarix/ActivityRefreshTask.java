/*
 * Runnable that, when run, asks the owner listener's activity to refresh its menu state.
 */
package com.pridarix.pridarix;

class ActivityRefreshTask implements Runnable
{
	final PurchaseResultListener2 owner;

	ActivityRefreshTask(PurchaseResultListener2 _owner)
	{
	    super();
		owner = _owner;
	}
	@Override
	public void run()
	{
		owner.activity.refreshMenuState();
	}
}
