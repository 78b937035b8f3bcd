/*
 * Stand-in for OpenIAB's purchase, which no registry serves: a store's purchase as its JSON,
 * signature and store name, with the order id and developer payload read from the JSON.
 */
package org.onepf.oms.appstore.googleUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String itemType;
    private final String originalJson;
    private final String signature;
    private final String appstoreName;
    private String orderId;
    private String developerPayload;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature, String appstoreName)
            throws JSONException {
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.appstoreName = appstoreName;
        // Only the order id and payload are read here; OpenIAB's also reads the product id, times,
        // state and token.
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        orderId = json.optString("orderId");
        developerPayload = json.optString("developerPayload");
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getAppstoreName() {
        return appstoreName;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + itemType + "):" + originalJson;
    }
}
