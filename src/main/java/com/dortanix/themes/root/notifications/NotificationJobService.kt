/*
 * Scheduled job that only logs; false from onStartJob reports no remaining work, and false from
 * onStopJob asks for no retry.
 */
package com.dortanix.themes.root.notifications

import android.util.Log

class NotificationJobService : com.firebase.jobdispatcher.JobService() {

    override fun onStartJob(jobParameters: com.firebase.jobdispatcher.JobParameters): Boolean {
        Log.d("MyJobService", "Performing long running task in scheduled job")
        return false
    }

    override fun onStopJob(jobParameters: com.firebase.jobdispatcher.JobParameters): Boolean {
        return false
    }
}
