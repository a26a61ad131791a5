/*
 * Runnable that stops the ringtone it was constructed with; it only holds the owner listener.
 */
package com.pridarix.pridarix;

import android.media.Ringtone;

class RingtoneStopTask implements Runnable
{
	final RingtonePreviewListener owner;
	final Ringtone ringtone;

	RingtoneStopTask(RingtonePreviewListener _owner, Ringtone _ringtone)
	{
	    super();
		owner = _owner;
		ringtone = _ringtone;
	}
	@Override
	public void run()
	{
		ringtone.stop();
	}
}
