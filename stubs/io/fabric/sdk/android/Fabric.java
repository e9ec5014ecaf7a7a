package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric, which starts crash reporting, a service that can't be had here: it starts
 * nothing.
 */
public class Fabric {
    /**
     * Returns void, unlike Fabric's with, which returns the Fabric instance.
     */
    public static void with(Context context, Object... kits) {
    }
}
