/*
 * Consume-response callback from the Billing library that ignores both the result and the purchase
 * token, so no outcome is checked or reported.
 */
package com.pridarix.pridarix;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;

class SilentResultListener implements ConsumeResponseListener {
	final PurchaseQueryListener owner;
		
	@Override
	public void onConsumeResponse (BillingResult result, String value) {
	}
	
	SilentResultListener (PurchaseQueryListener owner) {
		this.owner = owner;
	}
}
