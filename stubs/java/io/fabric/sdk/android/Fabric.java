/*
 * Stand-in for the Fabric SDK's Fabric: with() keeps and logs the kits it is given (there is no
 * crash reporting back end here).
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Fabric {
    private static final String TAG = "Fabric";
    private static Fabric singleton;

    private final List<Kit> kits;

    private Fabric(List<Kit> kits) {
        this.kits = kits;
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric(Collections.unmodifiableList(new ArrayList<>(Arrays.asList(kits))));
            for (Kit kit : kits) {
                Log.d(TAG, "Initializing " + kit.getIdentifier() + " for " + context);
            }
        } else {
            Log.d(TAG, "Fabric already initialized, kits kept: " + singleton.kits.size());
        }
        return singleton;
    }

    public static synchronized List<Kit> getKits() {
        return singleton == null ? Collections.<Kit>emptyList() : singleton.kits;
    }
}
