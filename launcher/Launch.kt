// Starts the app in its host: Robolectric stands in for the device, and the theme API stand-in
// from stubs/ stands in for the theme API. Run: mvn -B test -Dtest=Launch (see README).
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.onboard.di.ApiConfig
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import themeapi.ThemeApiServer
import java.io.File
import java.nio.file.Paths

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launch {
    @Test
    fun launch() {
        val server = ThemeApiServer(Paths.get("stubs")).start(Integer.getInteger("themeapi.port", 0))
        ApiConfig.BASE_URL = System.getProperty("api.base.url") ?: server.baseUrl()
        try {
            val app = RuntimeEnvironment.getApplication()
            // As Android's launcher does: the MAIN / LAUNCHER activity of this package.
            val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
            val info = app.packageManager.resolveActivity(main, 0)!!.activityInfo
            main.setClassName(info.packageName, info.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val activity = Robolectric.buildActivity(Class.forName(info.name) as Class<android.app.Activity>, main)
                .setup().get()
            settle()
            // -Dlaunch.tap=id1,id2 taps those views in turn, as a user would.
            for (id in System.getProperty("launch.tap", "").split(',').filter { it.isNotBlank() }) {
                activity.findViewById<View>(activity.resources.getIdentifier(id, "id", app.packageName)).performClick()
                settle()
            }
            val root = activity.window.decorView
            val screens = listOf("terms_screen", "loading_screen", "apply_screen", "download_screen")
                .filter { activity.findViewById<View>(activity.resources.getIdentifier(it, "id", app.packageName))?.isShown == true }
            println("Activity: ${info.name}${if (activity.isFinishing) " (finishing)" else ""}")
            println("Screens shown: $screens")
            println("Texts shown: ${texts(root)}")
            val started = shadowOf(activity).nextStartedActivity
            if (started != null) println("Started: $started")
            val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val file = File(System.getProperty("launch.screenshot", "target/screenshot.png"))
            file.parentFile?.mkdirs()
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: ${file.absolutePath}")
        } finally {
            server.stop()
        }
    }

    /** Runs the main looper until the network calls and delayed posts have had 6 s to finish. */
    private fun settle() {
        val end = System.currentTimeMillis() + 6000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            Thread.sleep(50)
        }
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
