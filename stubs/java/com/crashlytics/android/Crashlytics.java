// Stand-in for the Fabric / Crashlytics / Answers SDK class of the same name, written for this
// project. Why: Fabric is retired and no registry serves it any more; this keeps the names the
// app calls, reports nothing anywhere, and Answers writes each custom event to the log (tag "Answers").
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    public Crashlytics() {
    }
}
