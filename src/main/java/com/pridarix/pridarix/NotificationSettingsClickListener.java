package com.pridarix.pridarix;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

/**
 * From Android 8 the alarm tone and vibration belong to the notification channel: this button
 * opens the system's notification settings of the app.
 */
class NotificationSettingsClickListener implements View.OnClickListener {
    final DefaultPanelSettings settings;
    final Activity activity;

    NotificationSettingsClickListener(DefaultPanelSettings settings, Activity activity) {
        this.settings = settings;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        activity.startActivity(intent);
    }
}
