/*
 * Stand-in for the Facebook SDK's AppEventsLogger: each app event is written to the log with
 * Log.d under tag "FacebookStub" as "event NAME value=V params={k=v, ...}"; nothing is sent.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.TreeSet;

public class AppEventsLogger {
    private static final String TAG = "FacebookStub";

    private AppEventsLogger() {
    }

    /**
     * The context is ignored in this stub, while the SDK's newLogger uses it to find the
     * application's Facebook app id for its events.
     */
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, double valueToSum) {
        logEvent(eventName, valueToSum, null);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        StringBuilder text = new StringBuilder("event ").append(eventName)
                .append(" value=").append(valueToSum).append(" params={");
        if (parameters != null) {
            String separator = "";
            for (String key : new TreeSet<String>(parameters.keySet())) {
                text.append(separator).append(key).append('=').append(parameters.get(key));
                separator = ", ";
            }
        }
        Log.d(TAG, text.append('}').toString());
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        Bundle parameters = new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency.getCurrencyCode());
        logEvent(AppEventsConstants.EVENT_NAME_PURCHASED, purchaseAmount.doubleValue(), parameters);
    }
}
