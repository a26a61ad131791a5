/*
 * Advances an animated overlay to its next frame, wrapping to frame 0 after the last one, then
 * re-posts itself with that frame's delay and redraws.
 */
package com.pridarix.pridarix;

class FrameAdvancer implements Runnable 
{
	final ImageOverlayProp overlay;

	@Override
	public void run()
	{
		overlay.frameIndex++;
		if (overlay.frameIndex==overlay.frames.size()) overlay.frameIndex=0;
		
		overlay.handler.removeCallbacks(this);
		// When the new frame has no delay entry, nothing is re-posted, so the animation stops on
		// that frame.
		if (overlay.frameIndex<overlay.frameDelays.size())
			overlay.handler.postDelayed(this, (Integer) overlay.frameDelays.get(overlay.frameIndex));
		overlay.invalidate();
	}

	FrameAdvancer(ImageOverlayProp imageOverlayProp) {overlay=imageOverlayProp;}
}
