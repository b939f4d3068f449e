package com.galtevik.scanner

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.galtevik.scanner.stubs.LoopbackServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The app's start under Robolectric, its host (README: `mvn -B test -Dtest=AppStart`): with the
 * loopback servers up, the host boots QrApplication, launches SplashActivity and lets it route on.
 * For each screen reached it prints the screen's class and visible texts and saves a PNG under
 * target/screens. On a first run the splash routes to the privacy check; agreeing opens the main
 * screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {
    private var screen = 0

    @Test
    fun start() {
        val server = LoopbackServer(LoopbackServer.PORT).start()
        File("stubs/config").listFiles()?.forEach { server.put(it.nameWithoutExtension, it.readText()) }
        server.put("priority", File("src/main/res/raw/ad_priority.json").readText())
        try {
            val splash = Robolectric.buildActivity(com.galtevik.scanner.ui.SplashActivity::class.java).setup().get()
            show(splash)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
            show(splash)
            // the host's part: the user agrees on the privacy check, then each screen started opens
            splash.findViewById<View>(R.id.btn_privacy_check)?.performClick()
            var next = shadowOf(splash).nextStartedActivity
            while (next != null) {
                val activity = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
                shadowOf(Looper.getMainLooper()).idle()
                show(activity)
                next = shadowOf(activity).nextStartedActivity
            }
        } finally {
            server.stop()
        }
    }

    private fun show(activity: Activity) {
        val root = activity.window.decorView
        println("screen ${++screen}: ${activity.javaClass.name}")
        texts(root).forEach { println("  $it") }
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screens/$screen-${activity.javaClass.simpleName}.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  -> $file")
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
