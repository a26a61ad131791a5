/*
 * Reacts to the answer of a confirm dialog. Confirming starts a BackgroundCheckTask that reports
 * to an AgreementCallback wrapping this object, then shows a wait dialog; cancelling finishes the
 * owning activity.
 */
package com.pridarix.pridarix;

import android.content.Context;

import app.dialog.ConfirmCallback;
import app.dialog.WaitDialog;

class ActivityCallback implements ConfirmCallback {
    final MainActivity owner;
    final MainActivity activity;
    final Context context;

    ActivityCallback(MainActivity mainActivity, MainActivity aTabInteraction, Context aContext)
    {
        this.owner = mainActivity;
        this.activity = aTabInteraction;
        this.context = aContext;
    }

    @Override
    public void onConfirm() {
        BackgroundCheckTask task = new BackgroundCheckTask(new AgreementCallback(this));

        task.execute();

        // Shown only after the task has been started.
        WaitDialog.showInstance(this.context, 100);
    }

    @Override
    public void onCancel() {
        this.owner.finish();
    }
}
