/*
 * Foreground service that holds an ongoing notification while a panel runs. A start intent builds
 * the notification with a tap action and a close-panel action, both routed to MainActivity. A stop
 * intent removes the notification and stops the service. The service is started only, never bound.
 */
package com.pridarix.pridarix;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import java.util.Locale;

/**
 * Keeps a notification for a panel running in the background. ACTION_START_FOREGROUND with a PANEL_NAME extra
 * starts it, and ACTION_STOP_FOREGROUND removes it.
 */
public class RecordingService extends Service {

  @Override
  public IBinder onBind(Intent intent) {

    // Binding is not offered, so returning null refuses clients.
    return null;
  }

  @Override
  public int onStartCommand(Intent intent, int i, int i2) {

    // The action picks the path. Any other action does nothing but return.
    if (intent.getAction().equals(RecordingAction.ACTION_START_FOREGROUND)) {

      String name = intent.getStringExtra("PANEL_NAME");

      Intent openIntent = new Intent(this, MainActivity.class);
      openIntent.setAction(RecordingAction.ACTION_MAIN);
      // SINGLE_TOP reuses a MainActivity already on top instead of stacking another.
      openIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

      Intent closeIntent = new Intent(this, MainActivity.class);
      closeIntent.setAction(RecordingAction.ACTION_CLOSE);
      closeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

      Resources res = getResources();
      int largeIconHeight = (int) res.getDimension(android.R.dimen.notification_large_icon_height);
      int largeIconWidth = (int) res.getDimension(android.R.dimen.notification_large_icon_width);

      // Both PendingIntents use request code 0, but their actions differ, so they stay distinct.
      PendingIntent openPI = PendingIntent.getActivity(this, 0, openIntent,
          PendingIntent.FLAG_IMMUTABLE);
      PendingIntent closePI =
          PendingIntent.getActivity(this, 0, closeIntent, PendingIntent.FLAG_IMMUTABLE);

      Bitmap largeIcon = BitmapFactory.decodeResource(res, R.mipmap.ic_pridarix);

      // The launcher icon is scaled to the platform's large-icon size, and setOngoing keeps the
      // notification from being swiped away.
      var notifBuilder = new NotificationCompat.Builder(this, "channel_notify_id")
          .setContentTitle(getString(R.string.app_name))
          .setContentText(String.format(Locale.UK, getString(R.string.in_background), name))
          .setSmallIcon(R.drawable.notify)
          .setLargeIcon(Bitmap.createScaledBitmap(largeIcon, largeIconWidth, largeIconHeight, false))
          .setContentIntent(openPI)
          .addAction(R.drawable.ic_menu_close_clear_cancel,
              getString(R.string.action_close_panel), closePI)
          .setOngoing(true);

      // If startForeground throws, the service keeps running without the foreground notification.
      try {
        startForeground(RecordingAction.NOTIFICATION_ID,
            notifBuilder.build());
      } catch (Exception e) {
        // Failing to enter the foreground is ignored
      }
    } else if (intent.getAction().equals(RecordingAction.ACTION_STOP_FOREGROUND)) {
      stopForeground(true);
      stopSelf();
    }

    // The system will not recreate the service after killing it.
    return START_NOT_STICKY;
  }
}
