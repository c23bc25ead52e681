/*
 * Feeds RemoteMessage bundles straight into NotificationService.onMessageReceived and inspects
 * what reaches the shadow NotificationManager: title, text, icon, auto-cancel, channel and the tap
 * intent. send builds the data with a fixed title, message and package, so each case varies only
 * the scope, image and url. Picture notifications are fetched from a local theme API server after
 * Fresco is restarted. The scope rules run twice, once with a blank image and once with an already
 * cached picture URL. The last test checks that the job service is the one resolved for the
 * dispatcher action and that it returns false from start and stop.
 */
package com.dortanix.themes.root.notifications

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Looper
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.core.MemoryChunkType
import com.firebase.jobdispatcher.JobParameters
import com.google.firebase.messaging.RemoteMessage
import com.messenger.sms.grim.reaper.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import testsupport.SMS_APP
import testsupport.idleUntil
import testsupport.installPackage
import testsupport.startThemeApi

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NotificationServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance for each test, so each test gets its own created service.
     */
    private val service = Robolectric.buildService(NotificationService::class.java).create().get()
    private val nm = app.getSystemService(NotificationManager::class.java)
    private val manager = shadowOf(nm)
    private fun posted() = manager.allNotifications

    /**
     * The default image is a single blank, which the text test expects to yield a plain text
     * notification while still passing the blank through as imageUrl.
     */
    private fun send(scope: String, image: String = " ", url: String = "u") =
        service.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("scope", scope); putString("url", url); putString("title", "T")
            putString("message", "M"); putString("image", image); putString("package_name", "p")
        }))

    @Test
    fun textNotificationOpensMainActivityWithTheMessage() {
        send("install_app")
        val n = posted().single()
        assertEquals("T", n.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("M", n.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(R.drawable.ic_stat_notification, n.smallIcon.resId)
        assertTrue(n.flags and Notification.FLAG_AUTO_CANCEL != 0)
        assertEquals(n.channelId, nm.getNotificationChannel(n.channelId).id)
        // savedIntent is the intent wrapped in the PendingIntent, so its extras are what
        // MainActivity receives; the image key arrives renamed as imageUrl.
        val tap = shadowOf(n.contentIntent).savedIntent
        assertEquals("com.dortanix.themes.MainActivity", tap.component!!.className)
        assertEquals(listOf("u", "install_app", "T", "M", " ", "p"),
            listOf("url", "scope", "title", "message", "imageUrl", "package_name").map { tap.getStringExtra(it) })
    }

    @Test
    fun emptyDataPostsNothingAndNotificationPayloadIsLogged() {
        // gcm.n.e set to 1 makes RemoteMessage expose a notification whose body is gcm.n.body.
        // With no data keys, nothing is posted, but the body is logged under MyFirebaseMsgService.
        service.onMessageReceived(RemoteMessage(Bundle().apply { putString("gcm.n.e", "1"); putString("gcm.n.body", "hello") }))
        assertTrue(posted().isEmpty())
        assertTrue(ShadowLog.getLogsForTag("MyFirebaseMsgService").any { it.msg == "Message Notification Body: hello" })
    }

    @Test
    fun pictureNotificationCarriesTheImageAndFallsBackToText() {
        // Fresco is shut down and started again with a pipeline that keeps memory chunks in
        // buffers, before any picture is fetched.
        Fresco.shutDown()
        Fresco.initialize(app, ImagePipelineConfig.newBuilder(app).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build())
        val server = startThemeApi()
        try {
            send("install_app", server.baseUrl() + "images/promo.png")
            // The picture notification is posted only after the download, hence the wait instead
            // of an immediate check.
            assertTrue(idleUntil { posted().size == 1 })
            val picture = posted()[0].extras.getParcelable<Bitmap>(Notification.EXTRA_PICTURE)!!
            // The big picture must be opaque magenta, 0xFFFF00FF, at (32, 32), and the message is
            // carried as the summary text.
            assertEquals(0xFFFF00FF.toInt(), picture.getPixel(32, 32))
            assertEquals("M", posted()[0].extras.getString(Notification.EXTRA_SUMMARY_TEXT))
            // A missing image still posts one notification, falling back to plain text with the
            // message as its text.
            send("install_app", server.baseUrl() + "images/none.png")
            assertTrue(idleUntil { posted().size == 2 })
            val text = posted().single { it.extras.get(Notification.EXTRA_PICTURE) == null }
            assertEquals("M", text.extras.getString(Notification.EXTRA_TEXT))
            // The picture is cached now, so the picture path below also posts (or not) at once.
            scopeRules(server.baseUrl() + "images/promo.png")
        } finally {
            server.stop()
        }
    }

    @Test
    fun textScopeRules() = scopeRules(" ")

    private fun scopeRules(image: String) {
        // The snapshot lets the final checks look only at notifications posted by this run.
        val earlier = posted().toSet()
        // Each send uses its scope as its url so taps can be told apart; idling the looper lets an
        // asynchronous post land before the count is compared.
        fun postsOn(scope: String): Boolean {
            val before = posted().size
            send(scope, image, url = scope)
            shadowOf(Looper.getMainLooper()).idle()
            return posted().size > before
        }
        // Before the SMS app is installed and before rate is stored, install_sms and rate post; an
        // unknown scope does not.
        assertTrue(postsOn("install_sms"))
        assertTrue(postsOn("rate"))
        assertFalse(postsOn("other"))
        // After SMS_APP is installed and rate is true in the smstheme preferences, those two
        // scopes are suppressed, while install_app still posts.
        installPackage(SMS_APP)
        app.getSharedPreferences("smstheme", Context.MODE_PRIVATE).edit().putBoolean("rate", true).commit()
        assertFalse(postsOn("install_sms"))
        assertFalse(postsOn("rate"))
        assertTrue(postsOn("install_app"))
        // each tap opens its own notification's url, through an immutable intent, and all share one channel
        val taps = (posted() - earlier).map { it.contentIntent }
        assertEquals(setOf("install_sms", "rate", "install_app"), taps.map { shadowOf(it).savedIntent.getStringExtra("url") }.toSet())
        assertTrue(taps.all { it.isImmutable })
        assertEquals(1, nm.notificationChannels.size)
    }

    /**
     * The manifest must route the job dispatcher's execute action to NotificationJobService.
     * onStartJob returning false means no work is left running, and onStopJob returning false asks
     * for no retry.
     */
    @Test
    fun jobServiceFinishesAtOnceAndAsksNoRetry() {
        val action = Intent("com.firebase.jobdispatcher.ACTION_EXECUTE").setPackage(app.packageName)
        assertEquals(NotificationJobService::class.java.name, app.packageManager.resolveService(action, 0)!!.serviceInfo.name)
        val job = Robolectric.buildService(NotificationJobService::class.java).create().get()
        val params = JobParameters { "t" }
        assertFalse(job.onStartJob(params))
        assertTrue(ShadowLog.getLogsForTag("MyJobService").isNotEmpty())
        assertFalse(job.onStopJob(params))
    }
}
