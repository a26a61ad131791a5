/*
 * Shows a non-cancelable "verifying purchase" wait dialog, stores it as the activity's current
 * dialog and attaches a ClearDataHandler to its dismissal.
 */
package com.pridarix.pridarix;

import app.dialog.MessageDialog2;

class PurchaseWaitRunnable implements Runnable
{
    final MainActivity activity;
    final MainActivity hostActivity;

    PurchaseWaitRunnable(MainActivity a_mainActivity, MainActivity mainActivity)
    {
        activity =a_mainActivity;hostActivity =mainActivity;
    }

    @Override
    public void run()
    {
        // The null check stops repeated runs from stacking dialogs and leaves any other open
        // dialog in place.
        if (activity.currentDialog==null)
        {
            activity.currentDialog =new MessageDialog2(activity, null,
                    hostActivity.getString(R.string.wait_purchase_verify), R.drawable.wait, false, false, -1);
            activity.currentDialog.setCancelable(false);
            activity.currentDialog.setOnDismissListener(new ClearDataHandler(this));
            activity.currentDialog.show();
        }
    }
}
