/*
 * Handler that routes read and write results back to an AppState held only through a weak
 * reference; once that is gone, messages are dropped. Code 1000 reports a finished write, where a
 * non-zero status beeps and shows an error dialog with the code. Code 1001 delivers received data
 * to the owner of the request's data, except while designing.
 */
package com.pridarix.pridarix;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.Locale;
import app.dialog.MessageDialog;


public class WriteErrorHandler extends Handler
{
	private final WeakReference activityRef;

	@Override
	public void handleMessage(Message msg)
	{
		// Read once at the start, so a collected AppState ends the handling before any message is
		// inspected.
		AppState activity = (AppState)activityRef.get();
		super.handleMessage(msg);
		if (activity == null)
			return;
		switch (msg.what)
		{
		case 1000:
			// Write finished; a non-zero result code is an error
			int resultCode = ((ReadWriteRequest)msg.obj).status;
			if (resultCode != 0)
			{
				GalleryImageUtils.beepLong();
				Context context = activity.getActivity();
				// The dialog needs a context; without one, only the beep happens.
				if (context != null)
					new MessageDialog(context, context.getString(R.string.write_error), String.format(Locale.UK, "%s %d", context.getString(R.string.error_prefix_message), resultCode), null).show();
			}
			break;
		case 1001:
			// Data received; ignored while designing
			if (!activity.designing)
				((ReadWriteRequest)msg.obj).data.owner.onDataReceived(((ReadWriteRequest)msg.obj));
			break;
		}
	}
	WriteErrorHandler(AppState _activity)
	{
		activityRef = new WeakReference(_activity);
	}
}
