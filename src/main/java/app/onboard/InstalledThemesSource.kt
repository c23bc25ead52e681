/*
 * Produces, as a single RxJava result, the package names of other installed apps that have an
 * enabled broadcast receiver for the given action. subscribe queries the package manager once,
 * filters the receivers, and emits the collected list through onSuccess.
 */
package app.onboard

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import com.dortanix.themes.MainActivity
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

class InstalledThemesSource(
        private val activity: MainActivity,
        private val context: Context,
        private val action: String) : SingleOnSubscribe<List<String>> {

    @Throws(Exception::class)
    override fun subscribe(emitter: SingleEmitter<List<String>>) {
        val themes = ArrayList<String>()
        // An empty query result yields an empty list.
        val receivers = context.packageManager.queryBroadcastReceivers(Intent(action), PackageManager.GET_META_DATA)


        for (themeInfo in receivers) {

            // Both the receiver and its owning application must be enabled; a disabled app is
            // skipped even if its receiver is enabled.
            if (themeInfo.activityInfo != null && themeInfo.activityInfo.enabled && themeInfo.activityInfo.applicationInfo.enabled) {


                var packageContext: Context? = null
                try {
                    // A package that cannot be opened throws NameNotFoundException, which is
                    // swallowed, so that entry is dropped and the scan goes on; the hosting app's
                    // own package is also left out.
                    packageContext = context.createPackageContext(themeInfo.activityInfo.packageName,
                            Context.CONTEXT_IGNORE_SECURITY)
                    if (packageContext != null && themeInfo.activityInfo.packageName != activity.packageName)
                        themes.add(themeInfo.activityInfo.packageName)
                } catch (e: PackageManager.NameNotFoundException) {

                }


            }
        }

        // Emitted once after the loop, so subscribers get the whole list in the order of the
        // receiver query.
        emitter.onSuccess(themes)
    }
}
