/*
 * Builds StartActivity with a Berlin place and zone stored, draws its decor view into a bitmap and
 * saves it as a PNG, then walks the view tree depth-first and writes one line per view to a text
 * file. Native graphics mode is what lets the drawing produce real pixels, and the qualifiers set
 * the screen to 411 by 891 dp at xxhdpi.
 */
package com.sollelix.astro.start

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sollelix.astro.activities.start.StartActivity
import com.sollelix.astro.utils.AppPreferences
import com.sollelix.astro.utils.prefs.TimeZonePref
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app from its launcher activity through AstroApp, as Android would, with a place
 * stored, and writes what the screen shows to target/start-screen.png and start-screen.txt.
 * Run: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class StartApp {

    @Test
    fun start() {
        AppPreferences.settings.lat = 52.52
        AppPreferences.settings.lon = 13.40
        TimeZonePref.Companion.timeZone = "Europe/Berlin"
        val activity = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        // Writes under the build.dir system property when it is set, or else under target in the
        // working directory, creating the folder if needed.
        val out = File(System.getProperty("build.dir") ?: (System.getProperty("user.dir") + "/target")).apply { mkdirs() }
        val screen = activity.window.decorView
        // The bitmap takes the decor view's laid-out size; at xxhdpi (3x) a full 411 by 891 dp
        // screen is 1233 by 2673 pixels.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        File(out, "start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

        val tree = StringBuilder()
        fun walk(view: View, depth: Int) {
            // Views without an id get an empty name; an id with no resource entry is written as #
            // followed by its number.
            val id = if (view.id == View.NO_ID) "" else runCatching { view.resources.getResourceEntryName(view.id) }.getOrDefault("#${view.id}")
            val visibility = when (view.visibility) { View.VISIBLE -> "visible"; View.INVISIBLE -> "invisible"; else -> "gone" }
            val text = (view as? TextView)?.text?.let { " \"$it\"" } ?: ""
            // Each line is indented two spaces per level and holds the class name, id name,
            // visibility and any text in quotes.
            tree.append("  ".repeat(depth)).append(view.javaClass.name).append(' ').append(id).append(' ').append(visibility).append(text).append('\n')
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i), depth + 1)
        }
        walk(screen, 0)
        File(out, "start-screen.txt").writeText(tree.toString())
    }
}
