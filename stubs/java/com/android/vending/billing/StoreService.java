/*
 * Stand-in for the Play Store's billing service: its binder answers getSkuDetails from a static
 * catalog of in-app products, empty unless filled with putProduct. It never reports a purchase.
 */
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class StoreService extends Service {
    private static final String TAG = "StoreService";
    private static final int RESULT_OK = 0;
    private static final int RESULT_DEVELOPER_ERROR = 5;
    private static final String TYPE_INAPP = "inapp";

    /** sku -> { price, currency code } */
    private static final Map<String, String[]> catalog = new LinkedHashMap<>();

    public static synchronized void putProduct(String sku, String price, String currency) {
        catalog.put(sku, new String[] {price, currency});
    }

    public static synchronized void clearCatalog() {
        catalog.clear();
    }

    static synchronized Bundle skuDetails(String packageName, String type, Bundle skusBundle) {
        Bundle result = new Bundle();
        ArrayList<String> skus = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (skus == null) {
            Log.e(TAG, "getSkuDetails(" + packageName + "): no ITEM_ID_LIST");
            result.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
            return result;
        }
        ArrayList<String> details = new ArrayList<>();
        // Every catalog product is an in-app product; unknown skus are left out.
        if (TYPE_INAPP.equals(type)) {
            for (String sku : skus) {
                String[] product = catalog.get(sku);
                if (product == null) {
                    continue;
                }
                try {
                    // Each entry in this stub holds only productId, type, price and
                    // price_currency_code. Play's entries also carry title, description and
                    // price_amount_micros.
                    JSONObject json = new JSONObject();
                    json.put("productId", sku);
                    json.put("type", TYPE_INAPP);
                    json.put("price", product[0]);
                    json.put("price_currency_code", product[1]);
                    details.add(json.toString());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        Log.d(TAG, "getSkuDetails(" + packageName + ", " + type + ", " + skus + "): " + details.size() + " found");
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            return skuDetails(packageName, type, skusBundle);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind(" + intent + ")");
        return binder;
    }
}
