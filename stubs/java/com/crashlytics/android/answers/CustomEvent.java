// Stand-in for the Fabric / Crashlytics / Answers SDK class of the same name, written for this
// project. Why: Fabric is retired and no registry serves it any more; this keeps the names the
// app calls, reports nothing anywhere, and Answers writes each custom event to the log (tag "Answers").
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public class CustomEvent {
    private final String eventName;
    private final Map<String, Object> customAttributes = new LinkedHashMap<>();

    public CustomEvent(String eventName) {
        this.eventName = eventName;
    }

    public CustomEvent putCustomAttribute(String key, String value) {
        customAttributes.put(key, value);
        return this;
    }

    /** The name and the attributes, e.g. "Events {Onboarding From=sms}". */
    @Override
    public String toString() {
        return eventName + " " + customAttributes;
    }
}
