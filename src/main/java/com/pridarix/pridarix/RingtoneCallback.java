/*
 * Callback that receives the URI chosen through a ringtone picker.
 */
package com.pridarix.pridarix;

import android.net.Uri;

public interface RingtoneCallback {
	void onUriSelected(Uri uri);
}
