/*
 * Calls MainActivity.hasServerResponse off the UI thread, then on the UI thread runs the
 * callback's secondary action if that call returned true and its primary action otherwise, and
 * dismisses the wait dialog.
 */
package com.pridarix.pridarix;

import android.os.AsyncTask;

import app.dialog.WaitDialog;

class BackgroundCheckTask extends AsyncTask<Void, Void, Void> {
    final ActionCallback callback;
    /**
     * This field is written in doInBackground and read in onPostExecute, which AsyncTask runs
     * after it.
     */
    boolean result = false;

    BackgroundCheckTask(ActionCallback actionCallback) {
        callback = actionCallback;
    }

    @Override
    protected void onPostExecute(Void avoid) {
        super.onPostExecute(avoid);
        if (result)
            callback.onSecondary();
        else
            callback.onPrimary();
        WaitDialog.dismissInstance();
    }

    @Override
    protected Void doInBackground(Void... params) {
        result = MainActivity.hasServerResponse();
        return null;
    }
}
