package app.onboard

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

/**
 * A completion listener for Play Services tasks that takes no action on the outcome.
 */
object SilentTaskListener : OnCompleteListener<Void> {

    override fun onComplete(task: Task<Void>) {
        task.isSuccessful
    }
}
