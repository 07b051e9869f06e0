/*
 * Stand-in for Crashlytics (com.crashlytics.android), a crash-report service that is not rebuilt
 * here: a kit for Fabric.with that reports nothing.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
