package kr.co.cytavo.daily.english.es

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** Runs the main looper until [done] holds, while Volley and the stand-ins answer. */
fun waitUntil(seconds: Int = 10, done: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000L
    while (!done() && System.currentTimeMillis() < end) {
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10))
    }
    assertTrue("condition not reached in $seconds s", done())
}

fun latestDialog(): AlertDialog? = ShadowAlertDialog.getLatestAlertDialog()

fun dialogMessage(dialog: AlertDialog?): String? = dialog?.let { shadowOf(it).message?.toString() }

fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

/** Taps a view; ButterKnife takes the next tap only after the main looper has run. */
fun android.app.Activity.click(id: Int) {
    findViewById<android.view.View>(id)!!.performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

fun AlertDialog.press(which: Int) {
    getButton(which).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}
