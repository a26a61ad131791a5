/*
 * Checks the text from the expert password dialog. A match turns on expert mode, refreshes the
 * menu items and handles the pending intent. A mismatch shows a warning and keeps the dialog open.
 */
package com.pridarix.pridarix;

import android.content.Intent;

import app.dialog.EnterValueDialog;
import app.dialog.InputCallback;

class ExpertPassCallback implements InputCallback {
  final MainActivity activity;
  final EnterValueDialog passwordDialog;
  final Intent pendingIntent;

  ExpertPassCallback(MainActivity activity, EnterValueDialog passwordDialog,
      Intent pendingIntent) {
    this.activity = activity;
    this.passwordDialog = passwordDialog;
    this.pendingIntent = pendingIntent;
  }

  @Override
  public boolean validate(String text) {
    if (!text.trim().equals(MainActivity.expertPassword)) {
      passwordDialog.showWarning(activity.getString(R.string.wrong_expert_pass));
      return false;
    } else {
      MainActivity.expertMode = true;
      activity.updateMenuItems();
      // A SecurityException from handling the intent shows the cannot-import dialog, but
      // validation still succeeds.
      try {
        activity.handleViewIntent(pendingIntent);
      } catch (SecurityException e) {
        activity.showCannotImportDialog();
      }
      return true;
    }
  }

  @Override
  public void onConfirmed() {
    // Restarts only when no view intent is waiting.
    if (!activity.viewIntentPending) {
      activity.restartActivity();
    }
  }
}
