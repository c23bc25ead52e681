// Stand-in for the Firebase JobDispatcher class of the same name, written for this project.
// Why: JobDispatcher is deprecated and no longer served by any registry; the app only subclasses
// JobService, so this keeps the names it needs and schedules nothing.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {
    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
