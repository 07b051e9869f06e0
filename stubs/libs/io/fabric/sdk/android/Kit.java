/*
 * Stand-in for Fabric (io.fabric.sdk.android), a crash-report service that is not rebuilt here:
 * a kit that Fabric.with takes.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
