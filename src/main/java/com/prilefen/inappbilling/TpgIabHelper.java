/*
 * Queries the billing service for in-app product details and reads fields from the JSON entries it
 * returns. Both lookup methods build on getSkuDetails, which uses the service and context
 * inherited from IabHelper. Details are parsed only when the response code is 0; any other code or
 * any exception yields an empty string.
 */
package com.prilefen.inappbilling;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class TpgIabHelper extends IabHelper {
    public TpgIabHelper(Context ctx, String base64PublicKey) {
        super(ctx, base64PublicKey);
    }

    /**
     * Wraps the IDs under ITEM_ID_LIST, asks for the "inapp" type with 3 as the first argument,
     * and lets RemoteException reach the caller.
     */
    public Bundle getSkuDetails(ArrayList<String> skuList) throws RemoteException {
        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
        Bundle skuDetails = this.mService.getSkuDetails(3, this.mContext.getPackageName(), "inapp", querySkus);
        return skuDetails;
    }

    /**
     * Returns the currency code of the entry whose productId equals sku exactly, or an empty
     * string when no entry matches.
     */
    public String getPriceCurrencyCode(String sku) {
        ArrayList<String> skuList = new ArrayList<>();
        skuList.add(sku);
        try {
            Bundle skuDetails = this.getSkuDetails(skuList);
            int response = skuDetails.getInt("RESPONSE_CODE");
            if (response == 0) {
                ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
                Iterator<String> iterator = responseList.iterator();

                while(iterator.hasNext()) {
                    String thisResponse = iterator.next();
                    JSONObject object = new JSONObject(thisResponse);
                    String productId = object.getString("productId");
                    if (productId.equals(sku)) {
                        String currencyCode = object.getString("price_currency_code");
                        return currencyCode;
                    }
                }
            }
        } catch (Exception e) {
            // JSON errors, a missing DETAILS_LIST and service failures all land here and fall
            // through to the empty result.
            e.printStackTrace();
        }

        return "";
    }

    public String getPrice(ArrayList<String> skuList) {
        try {
            String localizedPrices = "";
            Bundle skuDetails = this.getSkuDetails(skuList);
            int response = skuDetails.getInt("RESPONSE_CODE");
            if (response == 0) {
                ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
                Iterator<String> iterator = responseList.iterator();

                while(iterator.hasNext()) {
                    String thisResponse = iterator.next();
                    JSONObject object = new JSONObject(thisResponse);
                    String productId = object.getString("productId");
                    // Keeps the text after the first underscore, so "pack_coins" becomes "coins";
                    // with no underscore, indexOf gives -1 and the whole ID is kept.
                    productId = productId.substring(productId.indexOf("_") + 1);
                    String currency = object.getString("price_currency_code");
                    String price = object.getString("price");
                    // Each entry appends "id price currency:", so two products give "coins 0.99
                    // USD:gems 1.99 USD:" with a trailing colon.
                    localizedPrices = localizedPrices + productId + " " + price + " " + currency + ":";
                }

                // An empty DETAILS_LIST also returns an empty string, the same as the failure
                // path.
                return localizedPrices;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }
}
