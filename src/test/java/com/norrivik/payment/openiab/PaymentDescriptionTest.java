/*
 * Checks that a PaymentDescription written with toString and read back by its String constructor
 * returns the same purchase (store, signature, order id, payload, store JSON) with its times,
 * verify code and status. The signature and verify time travel beside the store JSON, not inside
 * it. Text that is not JSON gives no purchase and prints as an empty string.
 */
package com.norrivik.payment.openiab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.norrivik.engine.AppTest;

import org.json.JSONObject;
import org.junit.Test;
import org.onepf.oms.appstore.googleUtils.Purchase;

public class PaymentDescriptionTest extends AppTest {
    @Test
    public void stringFormGivesBackTheSamePurchaseAndRecords() throws Exception {
        Purchase purchase = new Purchase("inapp", "{\"orderId\": \"o1\", \"productId\": \"gems\", \"developerPayload\": \"p\"}", "sig", "store");
        PaymentDescription description = new PaymentDescription(purchase, 100, 200, 300);
        // setVerifyData replaces the verify time given to the constructor, so 200 becomes 250.
        // Purchase time 100 and consume time 300 stay, as the asserts below show.
        description.setVerifyData(0, 250, "ok");

        PaymentDescription back = new PaymentDescription(description.toString());

        Purchase backPurchase = back.getPurchaseObject();
        assertEquals("store", backPurchase.getAppstoreName());
        assertEquals("sig", backPurchase.getSignature());
        assertEquals("o1", backPurchase.getOrderId());
        assertEquals("p", backPurchase.getDeveloperPayload());
        JSONObject storeJson = new JSONObject(backPurchase.getOriginalJson());
        assertEquals("gems", storeJson.getString("productId"));
        assertFalse(storeJson.has(PaymentDescription.SIGNATURE_TAG) || storeJson.has(PaymentDescription.VERIFYTIME_TAG));
        assertEquals(100, back.getPurchaseTime());
        assertEquals(250, back.getVerifyTime());
        assertEquals(300, back.getConsumeTime());
        assertEquals(0, back.getVerifyCode());
        assertEquals("ok", back.getVerifyStatus());
    }

    @Test
    public void nullPayloadAndOrderIdComeBackAsNull() {
        // JSON nulls come back as Java null, not as the text null, and the store name alone is
        // enough to rebuild a purchase.
        PaymentDescription back = new PaymentDescription("{\"orderId\": null, \"developerPayload\": null, \"appStore\": \"store\"}");

        assertNull(back.getPurchaseObject().getOrderId());
        assertNull(back.getPurchaseObject().getDeveloperPayload());
    }

    @Test
    public void textThatIsNotJsonLeavesNoPurchaseAndPrintsNothing() {
        PaymentDescription description = new PaymentDescription("not json");

        assertNull(description.getPurchaseObject());
        assertEquals("", description.toString());
    }
}
