/*
 * Wraps one shared Facebook AppEventsLogger for add-to-cart, level-up and purchase events.
 * initialize() must run first; until then logger is null and each log method silently does
 * nothing.
 */
package com.prilefen.board_game.engine;

import android.os.Bundle;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;

public class FacebookAnalyticsManager {
    private static AppEventsLogger logger;

    public static void initialize() {
        logger = AppEventsLogger.newLogger(gold._staticInstance);
    }

    public static void logAddToCart(float price) {
        if (logger != null) {
            Bundle parameters = new Bundle();
            // Add-to-cart currency is fixed to INR whatever the device locale, with price passed
            // as the event's value to sum.
            parameters.putString("fb_currency", "INR");
            logger.logEvent("fb_mobile_add_to_cart", price, parameters);
        }
    }

    public static void logLevelUp(int level) {
        if (logger != null) {
            logger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, level);
        }
    }

    public static void logPurchase(double amount, Currency currencyType) {
        if (logger != null) {
            logger.logPurchase(BigDecimal.valueOf(amount), currencyType);
        }
    }


}
