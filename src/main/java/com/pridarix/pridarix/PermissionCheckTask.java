package com.pridarix.pridarix;

import android.os.Build;

class PermissionCheckTask implements Runnable {
    final MainActivity mainActivity;

    @Override
    public void run() {
        // Notification permission is requested only on API 33 and later, for a shown panel outside
        // design mode that keeps running in the background.
        if (mainActivity.currentPanel != null && Build.VERSION.SDK_INT >= 33 && !mainActivity.currentPanel.isDesigning())
            if (mainActivity.currentPanel.isPersistInBackground())
                mainActivity.requestNotificationPermission();
    }

    PermissionCheckTask(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }
}
