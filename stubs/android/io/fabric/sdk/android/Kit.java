/* Stand-in for Fabric (not served): a kit that Fabric.with starts; logs only. */
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {
    protected void onStart(Context context) {
    }
}
