/*
 * Wraps an OpenIAB Purchase with the app's own tracking data and converts it to and from one JSON
 * string. The tracking data is purchase, verify and consume times, a verify code and status, and
 * an internal id. The string constructor reads the tracking tags and strips them before building
 * the Purchase from what is left. toString does the reverse: it takes the purchase's original JSON
 * and adds the tags back, so the two round-trip everything except the internal id.
 */
package com.norrivik.payment.openiab;

import com.norrivik.engine.Error;

import org.json.JSONObject;
import org.onepf.oms.appstore.googleUtils.Purchase;

public class PaymentDescription
{
    public static final String PURCHASETIME_TAG = "purchaseTime";
    public static final String VERIFYTIME_TAG = "verifyTime";
    public static final String VERIFYCODE_TAG = "verifyCode";
    public static final String VERIFYSTATUS_TAG = "verifyStatus";
    public static final String CONSUMETIME_TAG = "consumeTime";
    public static final String APPSTORE_TAG = "appStore";
    public static final String SIGNATURE_TAG = "signature";

    public static final int RESULT_OK = 0;
    public static final int RESULT_FAILED = 1000;
    public static final int RESULT_SERVER_ERROR = 1001;


    private Purchase mPurchase = null;
    /**
     * Each time and the verify code use -1 to mean not yet set. The verify status uses an empty
     * string for the same purpose.
     */
    private long mPurchaseTime = -1;
    private long mVerifyTime   = -1;

    private int mVerifyCode = -1;
    private String mVerifyStatus = "";

    private long mConsumeTime = -1;

    /**
     * This value lives only in memory: neither the JSON constructor nor toString carries it.
     */
    private long mInternalId = -1;

    public PaymentDescription() { }

    /**
     * Reads the tags that toString writes, and any tag that is absent leaves its default. If
     * parsing throws, the exception goes to Error, the remaining fields keep their defaults, and
     * mPurchase may stay null.
     */
    public PaymentDescription(String purchaseString)
    {
        try {
            JSONObject json = new JSONObject(purchaseString);

            String appstore = "";
            if (json.has(APPSTORE_TAG))
            {
                appstore = json.optString(APPSTORE_TAG);
            }

            String signature = "";
            if (json.has(SIGNATURE_TAG))
            {
                signature = json.optString(SIGNATURE_TAG);
            }

            if (json.has(PURCHASETIME_TAG))
                mPurchaseTime = json.optLong(PURCHASETIME_TAG, -1);

            if (json.has(VERIFYTIME_TAG))
                mVerifyTime = json.optLong(VERIFYTIME_TAG, -1);

            if (json.has(VERIFYCODE_TAG))
                mVerifyCode = json.optInt(VERIFYCODE_TAG, -1);

            if (json.has(VERIFYSTATUS_TAG))
                mVerifyStatus = json.optString(VERIFYSTATUS_TAG, "");

            if (json.has(CONSUMETIME_TAG))
                mConsumeTime = json.optLong(CONSUMETIME_TAG, -1);

            // Removing the tags keeps them out of the Purchase's original JSON, which toString
            // later reuses as its base.
            json.remove(APPSTORE_TAG);
            json.remove(SIGNATURE_TAG);
            json.remove(PURCHASETIME_TAG);
            json.remove(VERIFYCODE_TAG);
            json.remove(VERIFYSTATUS_TAG);
            json.remove(VERIFYTIME_TAG);
            json.remove(CONSUMETIME_TAG);

            mPurchase = new Purchase("inapp", json.toString(), signature, appstore);

            // The literal string "null" is turned back into a real null, both for the payload and
            // for the order id.
            if (mPurchase.getDeveloperPayload() != null && mPurchase.getDeveloperPayload().equals("null"))
                mPurchase.setDeveloperPayload(null);

            if (mPurchase.getOrderId() != null && mPurchase.getOrderId().equals("null"))
                mPurchase.setOrderId(null);
        }
        catch (Exception e)
        {
            Error.processException(e);
        }
    }

    public PaymentDescription(Purchase purchase)
    {
        mPurchase = purchase;
    }

    /**
     * Each longer constructor chains to the shorter one and sets one more time. Fields not passed
     * in keep -1.
     */
    public PaymentDescription(Purchase purchase, long purchaseTime)
    {
        this(purchase);
        mPurchaseTime = purchaseTime;
    }

    public PaymentDescription(Purchase purchase, long purchaseTime, long verifyTime)
    {
        this(purchase, purchaseTime);
        mVerifyTime = verifyTime;
    }

    public PaymentDescription(Purchase purchase, long purchaseTime, long verifyTime, long consumeTime)
    {
        this(purchase, purchaseTime, verifyTime);
        mConsumeTime = consumeTime;
    }

    public void setPurchaseTime(long purchaseTime)
    {
        mPurchaseTime = purchaseTime;
    }

    public long getPurchaseTime()
    {
        return mPurchaseTime;
    }

    /**
     * The three verify fields are set together, and toString writes all of them.
     */
    public void setVerifyData(int verifyCode, long verifyTime, String verifyStatus)
    {
        mVerifyCode = verifyCode;
        mVerifyTime = verifyTime;
        mVerifyStatus = verifyStatus;
    }

    public long getVerifyTime()
    {
        return mVerifyTime;
    }

    public int getVerifyCode()
    {
        return mVerifyCode;
    }

    public String getVerifyStatus()
    {
        return mVerifyStatus;
    }

    public void setConsumeTime(long consumeTime)
    {
        mConsumeTime = consumeTime;
    }

    public long getConsumeTime()
    {
        return mConsumeTime;
    }

    @Override
    public String toString()
    {
       // toString builds exactly the string the JSON constructor reads. It takes the purchase's
       // original JSON and adds the seven tags, overwriting any keys of the same name.
       try
       {
           String jsonString = mPurchase.getOriginalJson();
           if (jsonString == null || jsonString.isEmpty())
           {
               // Fall back to the JSON part of the purchase's own string form
               jsonString = mPurchase.toString();
               // Only the text from the first '{' onward is parsed. With no brace the base is an
               // empty object, so the result holds only the tags.
               int startIndex = jsonString.indexOf('{');
               if (startIndex == -1)
                   jsonString = "{}";
               else
                   jsonString = jsonString.substring(startIndex);
           }

           JSONObject json = new JSONObject(jsonString);
           json.put(APPSTORE_TAG, mPurchase.getAppstoreName());
           json.put(SIGNATURE_TAG, mPurchase.getSignature());
           json.put(PURCHASETIME_TAG, mPurchaseTime);
           json.put(VERIFYTIME_TAG, mVerifyTime);
           json.put(VERIFYSTATUS_TAG, mVerifyStatus);
           json.put(VERIFYCODE_TAG, mVerifyCode);
           json.put(CONSUMETIME_TAG, mConsumeTime);
           return json.toString();
       }
       catch (Exception e)
       {
         // Any failure, including a null mPurchase, is reported and yields an empty string.
         Error.processException("PaymentDescription", e);
         return "";
       }
    }

    public Purchase getPurchaseObject()
    {
        return mPurchase;
    }

    public void setInternalId(long internalId)
    {
        mInternalId = internalId;
    }

    public long getInternalId()
    {
        return mInternalId;
    }
}
