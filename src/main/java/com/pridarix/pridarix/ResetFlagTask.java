/*
 * Runnable that clears MyRecyclerView's static resetPending flag when it is run.
 */
package com.pridarix.pridarix;

class ResetFlagTask implements Runnable
{
	final MyRecyclerView view;

	@Override
	public void run()
	{
		MyRecyclerView.resetPending = false;
	}
	ResetFlagTask(MyRecyclerView _view)
	{
	    super();
		view = _view;
	}
}
