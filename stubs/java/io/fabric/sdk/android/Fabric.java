// Stand-in for the Fabric / Crashlytics / Answers SDK class of the same name, written for this
// project. Why: Fabric is retired and no registry serves it any more; this keeps the names the
// app calls, reports nothing anywhere, and Answers writes each custom event to the log (tag "Answers").
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static volatile Fabric instance;

    private Fabric() {
    }

    /** Sets Fabric up (once) and returns it; the kits are not started, nothing is reported. */
    public static Fabric with(Context context, Kit... kits) {
        synchronized (Fabric.class) {
            if (instance == null) {
                instance = new Fabric();
            }
            return instance;
        }
    }

    /** True once with() has run. */
    public static boolean isInitialized() {
        return instance != null;
    }
}
