/*
 * Logs one "Onboarding From" analytics event from a list of theme package names, such as the list
 * InstalledThemesSource emits. When themes are present, only the first one is checked. The event
 * is logged only if this app was installed after that theme. When the list is empty, the event is
 * always logged, naming one specific package if it is installed or "organic" otherwise.
 */
package app.onboard

import android.content.Context
import com.dortanix.themes.MainActivity
import io.reactivex.functions.Consumer

internal class OnboardingAcceptor constructor(private val activity: MainActivity, private val context: Context) : Consumer<Any> {


    @Throws(Exception::class)
    override fun accept(o: Any) {
        // The unchecked cast requires the emitted value to be a List<String>.
        val themes = o as List<String>
        if (themes.size > 0) {
            val currentVersion = context.packageManager.getPackageInfo(context.packageName, 0).firstInstallTime
            val themeVersion = context.packageManager.getPackageInfo(themes[0], 0).firstInstallTime


            // Example: with this app installed at 2000 ms and the theme at 1000 ms, an event is
            // logged; if the theme time is equal or later, nothing is logged.
            if (currentVersion > themeVersion) {
                if (activity.isPackageInstalled("com.flash.sms.app", activity)) {
                    MainActivity.logCustomEventFrom(activity, "Onboarding From", Pair("theme", "sms"))
                } else {
                    MainActivity.logCustomEventFrom(activity, "Onboarding From", Pair("theme", themes[0]))
                }
            }
        } else {
            // NO THEME INSTALLED

            if (activity.isPackageInstalled("com.flash.sms.app", activity)) {
                MainActivity.logCustomEventFrom(activity, "Onboarding From", Pair("theme", "sms"))
            } else {
                MainActivity.logCustomEventFrom(activity, "Onboarding From", Pair("theme", "organic"))
            }
        }
    }

}
