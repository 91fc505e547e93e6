/*
 * Shared helpers for the Robolectric activity tests, which run the main looper by hand. idle moves
 * looper time forward, and waitUntil alternates real sleeps with 10 ms of looper time until its
 * condition holds. click and press idle after tapping, so work the tap posted has run before the
 * test looks. scan hands a decoded QR result straight to ContinuousCaptureActivity's scanCallback.
 */
package kr.co.cytavo.daily.english.es

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.journeyapps.barcodescanner.BarcodeResult
import kr.co.cytavo.daily.english.es.activity.ContinuousCaptureActivity
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** Runs the main looper's tasks that are due within [millis]. */
fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis))

/** Hands the scanner a decoded QR code, as the camera would. */
fun ContinuousCaptureActivity.scan(text: String) =
    scanCallback.barcodeResult(BarcodeResult(Result(text, null, null, BarcodeFormat.QR_CODE), null))

/** Runs the main looper until [done] holds, while Volley and the stand-ins answer. */
fun waitUntil(seconds: Int = 10, done: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000L
    while (!done() && System.currentTimeMillis() < end) {
        Thread.sleep(10)
        idle(10)
    }
    assertTrue("condition not reached in $seconds s", done())
}

fun latestDialog(): AlertDialog? = ShadowAlertDialog.getLatestAlertDialog()

fun dialogMessage(dialog: AlertDialog?): String? = dialog?.let { shadowOf(it).message?.toString() }

/**
 * Robolectric removes the intent it returns, so each call yields the next started activity, or
 * null once none is left.
 */
fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

/** Taps a view; ButterKnife takes the next tap only after the main looper has run. */
fun android.app.Activity.click(id: Int) {
    findViewById<android.view.View>(id)!!.performClick()
    idle()
}

fun AlertDialog.press(which: Int) {
    getButton(which).performClick()
    idle()
}
