/*
 * Click handler that plays the configured ringtone and posts a task on the clicked view to stop it
 * after 5 seconds.
 */
package com.pridarix.pridarix;

import android.app.Activity;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;

class RingtonePreviewListener implements View.OnClickListener {

    final DefaultPanelSettings target;

    final Activity activity;

    RingtonePreviewListener(DefaultPanelSettings aInstance, Activity aActivity) {
        target = aInstance;
        activity = aActivity;
    }

    @Override
    public void onClick(View v) {
        // Nothing plays unless a ringtone URI is set.
        if (target.ringtoneUri.length() > 0) {
            Uri toneUri = Uri.parse(target.ringtoneUri);
            Ringtone tone1 = RingtoneManager.getRingtone(activity, toneUri);
            tone1.play();
            v.postDelayed(new RingtoneStopTask(this, tone1), 5000);
        }
    }

}
