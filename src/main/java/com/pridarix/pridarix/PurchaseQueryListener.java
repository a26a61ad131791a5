/*
 * Handles the answer to a purchase query. On success it verifies each purchased item, by server
 * verdict when restoring and by local signature check otherwise, then derives the license state
 * from the products it finds. It stores the matching license numbers in the EVALUATION preferences
 * and reschedules the activity's timer. A pending purchase or a failed check sets a flag on the
 * activity, and these flags pick the message shown when a verification was requested. Some states
 * then trigger a server time sync, and with notifyFlag each returned purchase is consumed.
 */
package com.pridarix.pridarix;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class PurchaseQueryListener implements PurchasesResponseListener {
	
	final MainActivity activity;
	
	final boolean restoreFlag;
	
	final MainActivity activity1;
	final boolean notifyFlag;
	
	@Override
	public void onQueryPurchasesResponse(BillingResult billingResult, List purchases) {
		String signature;
		String productId;
		boolean showStandard = false;
		boolean showLite = false;
		boolean showUpgrade = false;
		
		// A non-zero code (not OK) ends here without touching the stored license numbers or the
		// timer.
		if (billingResult.getResponseCode() != 0) {
			// Keep an owned license, otherwise recompute the state
			if ((MainActivity.licenseState != 941357869) &&
				(MainActivity.licenseState != 214895148)) {
				MainActivity.licenseState = activity.computeLicenseState();
			}
			return;
		}
		
		if (purchases != null) {
			
			// With an empty list the loop does nothing, so zero license numbers are stored and the
			// state is recomputed again below.
			if (purchases.size() == 0)
				MainActivity.licenseState = activity.computeLicenseState();
			
			// Both flags are reset here so they reflect only this query.
			activity.purchaseFailed = false;
			activity.licenseChecked = false;

			for (Object element : purchases) {
                Purchase purchase = (Purchase) element;
                String originalJson = purchase.getOriginalJson();

				// Reset for each purchase so a value from an earlier item is never reused.
				productId = null;
				
				try {
				    JSONObject o = new JSONObject(originalJson);
					productId = o.getString("productId");
				}
				catch (JSONException e) {}

				signature = purchase.getSignature();

				// 1: purchased, 2: pending
				switch (purchase.getPurchaseState()) {
				case 1:
					boolean verifyResult = false;
					int status = 0;
					
					// When restoring, a server status of 1 accepts the purchase and -1 falls back
					// to the local signature check; any other status leaves it rejected.
					if (restoreFlag) {
					
						status = activity.requestServerVerdict(originalJson, signature);
					
						if (status == 1)
							verifyResult = true;
					}
					
					if ((!restoreFlag) || (status == -1))
						verifyResult = activity.verifySignature(originalJson, signature);
					
					// A verified purchase whose product matches none of the three IDs sets no flag
					// and does not count as failed.
					if (verifyResult) {
						if (productId.equals("pridarix_lite_license"))
							showLite = true;
						else if (productId.equals("pridarix_standard_license"))
							showStandard = true;
						else if (productId.equals("pridarix_lite_to_standard_upgrade"))
							showUpgrade = true;
					}					
					else {
						activity.purchaseFailed = true;
					}
					
					break;

				// A pending purchase only sets licenseChecked, which later selects the
				// pending-purchase message; other states are ignored.
				case 2:
					activity.licenseChecked = true;
					break;
				}
			}
			
			int lN1 = 0;
			int lN2 = 0;
			int lState = 0;

			// Standard, or lite together with the upgrade, selects the first set of values and
			// lite alone selects the second. The upgrade alone selects neither and falls through
			// to the recompute below.
			if (showStandard || (showLite && showUpgrade)) {
				lN1 = 896573068;
				lN2 = 584580210;
				lState = 214895148;				
			}
			else if (showLite) {
				lN1 = 288023947;
				lN2 = 159804935;
				lState = 941357869;
			}

			// When no license was found, zeros are written over any numbers stored earlier.
			PrefEditor editor = PrefStore.open("EVALUATION").edit();

			editor.saveInt("licensenumber1", lN1);
			editor.saveInt("licensenumber2", lN2);
			editor.commit();

			if (lState == 0)
				MainActivity.licenseState = activity.computeLicenseState();
			else
				MainActivity.licenseState = lState;

			activity.runOnUiThread(new PropsRefreshTask(this));
			
			if (activity.verifyRequested) {
				String q = "";
				
				// Message priority: signature failure first, then owned license, then pending
				// purchase, then no purchases.
				if (activity.purchaseFailed)
					q = activity.getString(R.string.purchase_signature_failed);
				else if ((MainActivity.licenseState == 941357869 ||
						  MainActivity.licenseState == 214895148)) {
					q = String.format(activity.getString(R.string.you_own_license), activity.getLicenseLabel());
				}
				else if (activity.licenseChecked) {
					q = activity.getString(R.string.pending_purchase);
				}
				else {
					q = activity.getString(R.string.no_purchases);
				}
				
				final String text = q;

                activity.runOnUiThread(new ShowMessageRunnable(this, text));
				// Cleared so only the requested check shows a message; later queries run the
				// evaluation reminders instead.
				activity.verifyRequested = false;
			}
			else
				activity.checkEvaluationReminders();
			
			// Schedule the next check in 18 hours
			
			activity.saveInquiryTime();
			// The earlier post is removed first so that only one check stays queued.
			activity.timerHandler.removeCallbacks(activity.timerRunnable);
			activity.timerHandler.postDelayed(activity.timerRunnable, 18 * 3600000);
		}
		else
			MainActivity.licenseState = activity.computeLicenseState();

		if (MainActivity.licenseState == -1) {
			if ((MainActivity.licenseState == 941357869) ||
			    (MainActivity.licenseState == 214895148))
				return;
		}
		
		// For state 0 and the two other listed values, the install time is read again from the
		// server and the state is recomputed with it.
		if ((MainActivity.licenseState == 0) ||
			(MainActivity.licenseState == 951268237) ||
			(MainActivity.licenseState == 259714236)) {
			activity.installTime = activity.syncTimeFromServer();
			MainActivity.licenseState = activity.computeLicenseState();
		}
		
		int size;
		
		// Consumes each returned purchase, whatever its state or verification result.
		if (notifyFlag && (purchases != null)) {
			
			size = purchases.size();
            SilentResultListener purchaseResetResponseListener = new SilentResultListener(this);

			for (Object element : purchases) {
                Purchase purchase = (Purchase) element;
                
                String purchaseToken = purchase.getPurchaseToken();

                ConsumeParams result = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();

                MainActivity.billingClient.consumeAsync(result, purchaseResetResponseListener);
			}
			
			// An empty list shows a toast; otherwise the timer is set to fire in 5 seconds,
			// replacing the 18-hour post made above.
			if (size == 0)
				activity.runOnUiThread(new NoLicensesToastTask(this));
			else {
				activity.timerHandler.removeCallbacks(activity.timerRunnable);
				activity.timerHandler.postDelayed(activity.timerRunnable, 5000); // 5 sec.				
			}
		}
	}
		
	PurchaseQueryListener(MainActivity aInstance, boolean aRestoreFlag,
			MainActivity aInstance1, boolean aNotifyFlag) {
		activity = aInstance;
		restoreFlag = aRestoreFlag;
		activity1 = aInstance1;
		notifyFlag = aNotifyFlag;
	}
}
