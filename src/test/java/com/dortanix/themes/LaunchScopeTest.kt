/*
 * Robolectric tests for what MainActivity does with notification extras and at launch. The rate
 * scope shows a rate dialog, install scopes open a store page, the theme colours are logged as
 * JSON, and an onboarding event names where the install came from. launch builds MainActivity with
 * the extras and checks that the scope extra is gone and the terms controls have click listeners.
 * noMarket and receiver add resolve entries to the shadow package manager. idleUntil and
 * installPackage come from testsupport.
 */
package com.dortanix.themes

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.google.gson.JsonParser
import com.messenger.sms.grim.reaper.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import testsupport.SMS_APP
import testsupport.idleUntil
import testsupport.installPackage

@RunWith(RobolectricTestRunner::class)
class LaunchScopeTest {
    private val app = RuntimeEnvironment.getApplication()
    private val pm = shadowOf(app.packageManager)
    private val market = "market://details?id="
    private val web = "http://play.google.com/store/apps/details?id="

    /** As a notification's tap: MainActivity of this app with the notification's extras. */
    private fun launch(scope: String? = null, pkg: String = SMS_APP): MainActivity {
        // CLEAR_TOP plus these extras make up the notification tap; only scope and package_name
        // vary between tests.
        val i = Intent().setClassName(app.packageName, MainActivity::class.java.name).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .putExtra("package_name", pkg).putExtra("url", "https://example.com").putExtra("title", "Hi")
            .putExtra("message", "New theme").putExtra("imageUrl", "https://example.com/i.png")
        if (scope != null) i.putExtra("scope", scope)
        return Robolectric.buildActivity(MainActivity::class.java, i).setup().get().also {
            assertFalse(it.intent.hasExtra("scope"))
            for (id in listOf(R.id.btnContinue, R.id.tvTerms, R.id.tvPrivacy)) assertTrue(it.findViewById<View>(id).hasOnClickListeners())
        }
    }

    /**
     * The rate flag lives in the smstheme preference file and reads false when absent.
     */
    private fun rated() = app.getSharedPreferences("smstheme", Context.MODE_PRIVATE).getBoolean("rate", false)

    /**
     * The data URI of the next activity the given activity started, or null if none.
     */
    private fun started(a: MainActivity) = shadowOf(a).nextStartedActivity?.dataString

    /** Nothing handles market: links; a browser handles the web store page of pkg. */
    private fun noMarket(pkg: String) {
        // With checkActivities on, starting an intent nothing resolves fails. The market link is
        // refused, while the web link resolves to the browser entry added below.
        shadowOf(app).checkActivities(true)
        pm.addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(web + pkg)),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } })
    }

    @Test
    fun rateScopeShowsRateDialogOnceAndRateOpensStore() {
        val a = launch("rate")
        // Exactly one dialog, so one launch does not show the rate dialog twice.
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        val d = ShadowDialog.getLatestDialog()
        assertTrue(d.isShowing)
        // The title is rate_title formatted with the app name.
        assertEquals(a.getString(R.string.rate_title, a.getString(R.string.app_name)), d.findViewById<TextView>(R.id.rate_title).text.toString())
        d.findViewById<View>(R.id.rate).performClick()
        // The market details URL for this app's own package.
        assertEquals(market + app.packageName, started(a))
        assertFalse(d.isShowing)
        assertTrue(rated())
    }

    @Test
    fun everyWayOfClosingTheRateDialogStoresRate() {
        noMarket(app.packageName)
        // Maps each way of closing to the URL it should open. Only the text_rate key is a URL; the
        // others expect nothing started. The touch at -500, -500 lies outside the dialog window.
        val ways = mapOf<String, (Dialog) -> Unit>(
            web + app.packageName to { it.findViewById<View>(R.id.text_rate).performClick() },
            "dismiss" to { it.findViewById<View>(R.id.dismiss).performClick() },
            "text_dismiss" to { it.findViewById<View>(R.id.text_dismiss).performClick() },
            "back" to { it.onBackPressed() },
            "outside" to { d -> listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { d.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, -500f, -500f, 0)) } })
        for ((way, close) in ways) {
            val a = launch("rate")
            // Cleared after launch, so rate must be written by closing the dialog, not during
            // setup.
            app.getSharedPreferences("smstheme", Context.MODE_PRIVATE).edit().clear().commit()
            val d = ShadowDialog.getLatestDialog()
            close(d)
            // Idles so callbacks posted by the dismissal run before the checks.
            shadowOf(Looper.getMainLooper()).idle()
            assertFalse(way, d.isShowing)
            assertTrue(way, rated())
            // The http key must have opened the web store page; every other way starts nothing.
            assertEquals(way, if (way.startsWith("http")) way else null, started(a))
        }
    }

    @Test
    fun installScopesOpenStorePage() {
        // Without noMarket, starting the market link succeeds, so its URL for the given package is
        // recorded.
        assertEquals(market + "com.example.app", started(launch("install_app", "com.example.app")))
        noMarket(SMS_APP)
        // Once market links cannot resolve, install_sms uses the web store page instead.
        assertEquals(web + SMS_APP, started(launch("install_sms", SMS_APP)))
    }

    @Test
    fun launchLogsThemeColours() {
        val a = launch()
        val logs = ShadowLog.getLogsForTag("colorJson")
        assertEquals(1, logs.size)
        val o = JsonParser.parseString(logs[0].msg).asJsonObject
        val res = a.resources
        // Only keys that name a colour resource are checked as colours; the other 9 of the 26 keys
        // are checked below.
        val colours = o.keySet().filter { res.getIdentifier(it, "color", a.packageName) != 0 }
        assertEquals(17, colours.size)
        for (k in colours) {
            val v = o[k].asString
            assertTrue(v, v.matches(Regex("#[0-9A-Fa-f]{8}")))
            // #AARRGGBB parsed as a long and cut to int gives the same signed int that getColor
            // returns, e.g. #FF000000 becomes -16777216.
            assertEquals(k, res.getColor(res.getIdentifier(k, "color", a.packageName)), v.substring(1).toLong(16).toInt())
        }
        for (k in listOf("from_dx", "from_dy", "subject_dx", "subject_dy", "radius_from", "radius_subject"))
            assertEquals(a.getString(res.getIdentifier(k, "string", a.packageName)), o[k].asString)
        assertEquals(a.getString(R.string.font_regular), o["font_name"].asString)
        assertEquals(0, o["inbox_actionbar_frames"].asInt)
        assertEquals(0, o["inbox_actionbar_frames_duration"].asInt)
        // 17 colours + 6 strings + font_name + 2 frame counts = 26 keys.
        assertEquals(26, o.size())
    }

    /**
     * Registers pkg as handling the APP_THEME action, with both its activity and its application
     * enabled.
     */
    private fun receiver(pkg: String) {
        pm.addResolveInfoForIntent(Intent("com.flashstudios.APP_THEME"), ResolveInfo().apply {
            activityInfo = ActivityInfo().apply {
                packageName = pkg; name = "$pkg.Receiver"; enabled = true
                applicationInfo = ApplicationInfo().apply { packageName = pkg; enabled = true }
            }
        })
    }

    /**
     * Clears the log, launches, then idles until an Answers entry appears or idleUntil gives up.
     * Returns null unless there is exactly one entry.
     */
    private fun onboarding(): String? {
        ShadowLog.clear()
        launch()
        idleUntil(3000) { ShadowLog.getLogsForTag("Answers").isNotEmpty() }
        return ShadowLog.getLogsForTag("Answers").singleOrNull()?.msg
    }

    @Test
    fun onboardingEventNamesItsSource() {
        // This app's install time of 2000 is what the other packages' install times are compared
        // against.
        pm.getInternalMutablePackageInfo(app.packageName).firstInstallTime = 2000
        receiver(app.packageName)
        // Only this app handles the theme action, so the source is organic.
        assertEquals("Events {Onboarding From=organic}", onboarding())
        installPackage(SMS_APP)
        // With the SMS app installed, the source is sms.
        assertEquals("Events {Onboarding From=sms}", onboarding())
        pm.removePackage(SMS_APP)
        installPackage("com.other.theme", 1000)
        receiver("com.other.theme")
        // Another theme that handles the action and was installed earlier, at 1000, becomes the
        // source.
        assertEquals("Events {Onboarding From=com.other.theme}", onboarding())
        pm.getInternalMutablePackageInfo("com.other.theme").firstInstallTime = 3000
        // Once that theme's install time, 3000, is later than this app's 2000, no event is logged.
        assertNull(onboarding())
    }
}
