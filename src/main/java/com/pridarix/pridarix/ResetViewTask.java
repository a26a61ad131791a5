/*
 * Runnable that recomputes the editor's scale, sets its running flag and then requests a redraw.
 */
package com.pridarix.pridarix;

class ResetViewTask implements Runnable
{
	final PropGroupsEditor view;

	@Override
	public void run()
	{
		this.view.layoutScale();
		this.view.running = true;
		this.view.invalidate();
	}
	ResetViewTask(PropGroupsEditor _view)
	{
		view = _view;
	}
}
