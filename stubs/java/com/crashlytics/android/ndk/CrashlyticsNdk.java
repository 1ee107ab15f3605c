/*
 * Stand-in for the Crashlytics NDK kit: a Fabric kit with nothing to start here.
 */
package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

public class CrashlyticsNdk extends Kit {
}
