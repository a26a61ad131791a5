/*
 * Tracks the offsets of host's two scroll views and cancels a pending long press when either axis
 * has moved more than one pixel since the last callback.
 */
package com.pridarix.pridarix;

import android.view.ViewTreeObserver;

class ScrollPositionListener implements ViewTreeObserver.OnScrollChangedListener {
	final AppState host;

	ScrollPositionListener(AppState host)
	{
		this.host = host;
	}

	public void onScrollChanged()
	{
		int x = host.horzScroll.getScrollX();
		int y = host.vertScroll.getScrollY();

		// For example, a change of scrollX from 100 to 102 cancels the long press, while a change
		// to 101 does not.
		if ((Math.abs(x - host.scrollX) > 1) || (Math.abs(y - host.scrollY) > 1))
		{
			// avoid long click to be confused with quick scrolling
			host.handler.removeCallbacks(host.longPressRunnable);
			host.longPressPending = false;
		}
		host.scrollX = host.horzScroll.getScrollX();
		host.scrollY = host.vertScroll.getScrollY();
	}
}
