/*
 * Checks that TpgIabHelper reads prices from the billing service it binds to. The test fills
 * StoreService's static catalog and has Robolectric hand StoreService's binder to any bind of the
 * Play Store billing component. It then runs the helper's setup and asks for prices. For example,
 * "pack_gems100" at 10.00 INR comes back as "gems100 10.00 INR:".
 */
package com.prilefen.inappbilling;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.StoreService;
import com.prilefen.bead16.damru.AppRunner;
import com.prilefen.bead16.damru.Callbreak;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ProductPriceTest {

    private static ArrayList<String> skus(String... ids) {
        return new ArrayList<>(Arrays.asList(ids));
    }

    @Test
    public void pricesComeFromTheBoundBillingService() {
        Callbreak app = AppRunner.launch().get();
        StoreService.clearCatalog();
        StoreService.putProduct("pack_gems100", "10.00", "INR");
        StoreService.putProduct("pack_gems500", "45.00", "INR");
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // After this call, a bindService for this component connects to the binder that
        // StoreService returns.
        shadowOf(app.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", StoreService.class.getName()),
                Robolectric.setupService(StoreService.class).onBind(bind));

        // The test does the part of the caller that creates the helper: create it, start its setup, then ask for prices.
        TpgIabHelper iab = new TpgIabHelper(app, "key");
        iab.startSetup();
        // Idling lets the bind and the setup finish before any price is asked for.
        AppRunner.idle();
        assertEquals("gems100 10.00 INR:gems500 45.00 INR:", iab.getPrice(skus("pack_gems100", "pack_gems500")));
        assertEquals("INR", iab.getPriceCurrencyCode("pack_gems100"));
        // An unknown sku gives empty strings, not an error.
        assertEquals("", iab.getPriceCurrencyCode("pack_gems1"));
        assertEquals("", iab.getPrice(skus("pack_gems1")));

        StoreService.clearCatalog();
        // After the catalog is cleared, the same skus give "". This shows that each call asks the
        // service again instead of reusing earlier answers.
        assertEquals("", iab.getPrice(skus("pack_gems100", "pack_gems500")));
        assertEquals("", iab.getPriceCurrencyCode("pack_gems100"));
    }
}
