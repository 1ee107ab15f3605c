/*
 * Stand-in for the Crashlytics SDK's Crashlytics kit: a Fabric kit with nothing to start here.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
