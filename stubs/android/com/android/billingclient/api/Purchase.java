/* Stand-in for Google Play Billing (com.android.billingclient:billing): the Play Store is not on
 * this machine, so every call answers BILLING_UNAVAILABLE and the app stays unpaid. */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject parsed;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.parsed = new JSONObject(jsonPurchaseInfo);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    /** 1 purchased, 2 pending: read from the JSON's "purchaseState". */
    public int getPurchaseState() {
        return parsed.optInt("purchaseState", 0);
    }

    public String getPurchaseToken() {
        return parsed.optString("purchaseToken");
    }
}
