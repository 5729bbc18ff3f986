/* Stand-in for Fabric (not served): starts the kits it is given; no reports leave the device. */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits)
            kit.onStart(context);
    }
}
