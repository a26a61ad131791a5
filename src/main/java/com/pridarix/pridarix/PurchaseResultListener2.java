/*
 * Handles the acknowledgement of a new purchase. It reschedules the activity's timer first, then
 * rejects the purchase if it is not in the purchased state or its signature fails. Otherwise it
 * reads the product ID, sets MainActivity.licenseState, stores the matching license numbers in the
 * EVALUATION preferences and posts success and reload tasks to the UI thread.
 */
package com.pridarix.pridarix;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

class PurchaseResultListener2 implements AcknowledgePurchaseResponseListener {

    final MainActivity activity;

    final Purchase purchase;

    final MainActivity activity1;

    PurchaseResultListener2(MainActivity aInstance, Purchase aPurchase, MainActivity aInstance1) {
        activity = aInstance;
        purchase = aPurchase;
        activity1 = aInstance1;
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        activity.timerHandler.removeCallbacks(activity.timerRunnable);
        // 5 * 4000 ms is 20 seconds, and the timer is reset whatever the purchase turns out to be.
        activity.timerHandler.postDelayed(activity.timerRunnable, 5 * 4000);

        JSONObject receivedJSON;
        String productId = "";
        String originalJson = purchase.getOriginalJson();

        // 1: purchased
        if ((purchase.getPurchaseState() != 1) || !activity.verifySignature(originalJson, purchase.getSignature())) {
            activity.runOnUiThread(new PurchaseFailedTask(this));
            return;
        }

        // A parse failure or a missing productId is reported as a failed purchase, just like a bad
        // signature; a product ID that matches neither branch changes nothing and shows nothing.
        try {
            receivedJSON = new JSONObject(originalJson);
            productId = receivedJSON.getString("productId");
            int lN1 = 0;
            int lN2 = 0;
            int lState = 0;

            // Standard license or lite upgrade bought?
            if ((productId.equals("pridarix_standard_license")) ||
                    (productId.equals("pridarix_lite_to_standard_upgrade"))) {

                // Only this branch checks isFinishing; the license is stored either way.
                if (!activity.isFinishing()) // Make sure that the activity isn't already finished
                    activity.runOnUiThread(new PurchaseSuccessRunnable(this));

                lN1 = 896573068;
                lN2 = 584580210;
                lState = 214895148;

                // Same state and numbers as the standard result of a purchase query.
                MainActivity.licenseState = lState;

                PrefEditor editor = PrefStore.open("EVALUATION").edit();

                editor.saveInt("licensenumber1", lN1);
                editor.saveInt("licensenumber2", lN2);
                editor.commit();

                activity.runOnUiThread(new ReloadRunnable(this));
            }

            // Lite license bought?
            else if (productId.equals("pridarix_lite_license")) {
                activity.runOnUiThread(new LitePurchaseSuccessRunnable(this));

                lN1 = 288023947;
                lN2 = 159804935;

                lState = 941357869;
                MainActivity.licenseState = lState;

                PrefEditor editor = PrefStore.open("EVALUATION").edit();

                editor.saveInt("licensenumber1", lN1);
                editor.saveInt("licensenumber2", lN2);
                editor.commit();
                activity.runOnUiThread(new ActivityRefreshTask(this));
            }

        } catch (JSONException e) {
            activity.runOnUiThread(new PurchaseFailedTask(this));
            e.printStackTrace();
        }
    }

}
