// Stand-in for the Fabric / Crashlytics / Answers SDK class of the same name, written for this
// project. Why: Fabric is retired and no registry serves it any more; this keeps the names the
// app calls, reports nothing anywhere, and Answers writes each custom event to the log (tag "Answers").
package com.crashlytics.android.answers;

import android.util.Log;
import io.fabric.sdk.android.Fabric;

public class Answers {
    private static final Answers INSTANCE = new Answers();

    private Answers() {
    }

    /** The single Answers once Fabric.with has run; null before, as the real one has no kit then. */
    public static Answers getInstance() {
        return Fabric.isInitialized() ? INSTANCE : null;
    }

    /** Writes one line to Log.i with tag "Answers": the event's name and its attributes. */
    public void logCustom(CustomEvent event) {
        Log.i("Answers", event.toString());
    }
}
