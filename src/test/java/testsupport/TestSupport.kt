package testsupport

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.preference.PreferenceManager
import app.onboard.di.ApiConfig
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import themeapi.ThemeApiServer
import java.nio.file.Paths

const val SMS_APP = "com.flash.sms.app"

/** Runs the main looper (and the clock, 50 ms a step) until done() or the time is up. */
fun idleUntil(millis: Long = 10000, done: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + millis
    while (!done() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
        Thread.sleep(20)
    }
    return done()
}

/** Starts the theme API stand-in on 127.0.0.1 with the data in stubs/ and points the app at it. */
fun startThemeApi(): ThemeApiServer =
    ThemeApiServer(Paths.get("stubs")).start(0).also { ApiConfig.BASE_URL = it.baseUrl() }

fun installPackage(name: String, firstInstallTime: Long = 0) {
    shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply {
        packageName = name
        this.firstInstallTime = firstInstallTime
        applicationInfo = ApplicationInfo().apply { packageName = name }
    })
}

/** The default preferences that the app's Prefs store uses. */
fun defaultPrefs() = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
