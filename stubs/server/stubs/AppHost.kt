/*
 * Stand-in for the device that hosts the app: Robolectric launches the launcher activity from the
 * manifest, with the web API and Firebase stand-ins serving stubs/data, allows the camera as a user
 * would and prints each screen it reaches with the views it shows. Run it with the README's start
 * command; it is no test of the suite.
 */
package stubs

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppHost {
    private val app = RuntimeEnvironment.getApplication()

    private fun show(activity: Activity) {
        println("== ${activity.javaClass.simpleName}")
        describe(activity.findViewById<View>(android.R.id.content)!!, "  ")
    }

    private fun describe(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        val id = if (view.id > 0) app.resources.getResourceEntryName(view.id) else null
        val text = (view as? TextView)?.text?.let { " \"$it\"" }
            ?: (view as? ImageView)?.drawable?.let { shadowOf(it).createdFromResId }?.takeIf { it > 0 }
                ?.let { " image " + app.resources.getResourceEntryName(it) } ?: ""
        if (id != null) println("$indent$id (${view.javaClass.simpleName})$text")
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) describe(view.getChildAt(i), if (id != null) "$indent  " else indent)
        }
    }

    private fun runFor(millis: Long, done: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        }
    }

    @Test
    fun start() {
        val server = ApiStubServer.start()
        try {
            val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            val splash = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch).setup().get()
            show(splash)

            println("-- the user taps the confirm button and allows the camera")
            splash.findViewById<View>(app.resources.getIdentifier("permission_03", "id", app.packageName))!!.performClick()
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
            val request = shadowOf(splash).lastRequestedPermission
            // On a device the system shows its own permission dialog and calls this after the user
            // answers. Here the grant is recorded in Robolectric and the callback is called
            // directly with one granted result.
            splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))

            var next: Intent? = null
            runFor(20_000) { shadowOf(app).nextStartedActivity?.takeIf { it.component != null }?.also { next = it } != null }
            val started = next ?: return println("the splash started no screen")
            // On a device the system starts the next activity itself. Robolectric only records the
            // intent, so it is built here by hand.
            val scanner = Robolectric.buildActivity(Class.forName(started.component!!.className) as Class<Activity>, started).setup().get()
            show(scanner)
            println("  levels in service: " + (app as kr.co.cytavo.daily.english.es.DailyEngApplication).serviceLevels)

            println("-- the user taps the level menu button")
            val menuButton = scanner.findViewById<View>(app.resources.getIdentifier("img_btn", "id", app.packageName))!!
            // A real tap sends ACTION_DOWN and then ACTION_UP, but only the down event is
            // dispatched here.
            menuButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
            runFor(500) { false }
            println("  menu button image " + app.resources.getResourceEntryName(shadowOf((menuButton as ImageView).drawable).createdFromResId))
            for (level in 1..4) {
                val button = scanner.findViewById<View>(app.resources.getIdentifier("btn_0$level", "id", app.packageName))!!
                println("  level $level button at (${button.translationX}, ${button.translationY})")
            }
        } finally {
            server.stop()
        }
    }
}
