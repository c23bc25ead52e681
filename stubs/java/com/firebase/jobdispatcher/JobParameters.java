// Stand-in for the Firebase JobDispatcher class of the same name, written for this project.
// Why: JobDispatcher is deprecated and no longer served by any registry; the app only subclasses
// JobService, so this keeps the names it needs and schedules nothing.
package com.firebase.jobdispatcher;

public interface JobParameters {
    String getTag();
}
