/*
 * Tests the player screen, which loads a play page for its QRObject and drives the page's audio
 * through scripts. Each player is built with a caller name in activity_refer, which decides
 * whether finishing play, choosing a step or calling the scanner closes the player or hands off to
 * another screen. The page is reached through the registered JsBridge and through the last
 * evaluated script. Load callbacks are called directly on the shadowed WebViewClient.
 */
package kr.co.cytavo.daily.english.es

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import app.webview.JsBridge
import kr.co.cytavo.daily.english.es.`object`.QRObject
import kr.co.cytavo.daily.english.es.activity.ContinuousCaptureActivity
import kr.co.cytavo.daily.english.es.activity.QRWebViewActivity
import kr.co.cytavo.daily.english.es.activity.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import stubs.ApiStubServer

@RunWith(RobolectricTestRunner::class)
class QRWebViewActivityTest {
    private val play = "https://play.vendor.example//play"

    /**
     * The default QRObject has spaces around its code and its type, which the loaded URL must not
     * carry.
     */
    private fun player(caller: String?, qrObject: QRObject? = QRObject(" S110 ", "s ", "110")): ActivityController<QRWebViewActivity> =
        Robolectric.buildActivity(QRWebViewActivity::class.java, Intent()
            .putExtra(QRObject::class.java.name, qrObject).putExtra("activity_refer", caller)).setup()

    private fun QRWebViewActivity.bridge() = shadowOf(_WebView).getJavascriptInterface("dailyeng") as JsBridge

    private fun QRWebViewActivity.lastScript(): String? = shadowOf(_WebView).lastEvaluatedJavascript

    @Test
    fun playerLoadsItsCodeThenPlaysPausesResumesAndStopsTheAudio() {
        val controller = player("ContinuousCaptureActivity")
        val player = controller.get()
        val web = shadowOf(player._WebView)
        // The URL takes the trimmed fields as query parameters: S110, s and 110.
        assertEquals("$play?qrCode=S110&objectType=s&menuId=110", web.lastLoadedUrl)
        // The browser_type header and the user agent both end with the same app tag, which
        // includes the version name.
        assertEquals(" Vendor(vendor.example) || VENDOR_DailyEng_app_1.0.6", web.lastAdditionalHttpHeaders["browser_type"])
        assertTrue(player._WebView.settings.userAgentString.endsWith("VENDOR_DailyEng_app_1.0.6"))

        web.webViewClient.onPageStarted(player._WebView, web.lastLoadedUrl, null)
        web.webViewClient.onPageFinished(player._WebView, web.lastLoadedUrl)
        idle()
        assertEquals(View.GONE, player._LoadingLayout.visibility)
        // Once the page finishes loading, the loading layer is hidden and playback starts by
        // script.
        assertEquals("javascript:playAudio();;", player.lastScript())

        // Pause, stop followed by restart, and back each send their own audio script, so the last
        // script evaluated shows which one ran.
        controller.pause()
        idle()
        assertEquals("javascript:pauseAudio();;", player.lastScript())
        controller.stop().restart()
        idle()
        assertEquals("javascript:resumeAudio();;", player.lastScript())
        controller.resume()
        player.onBackPressed()
        idle()
        assertTrue(player.isFinishing)
        assertEquals("javascript:stopAudio();;", player.lastScript())
    }

    @Test
    fun errorLayerRetriesAndItsCancelAndCloseAskToExit() {
        val player = player("ContinuousCaptureActivity").get()
        val web = shadowOf(player._WebView)
        web.webViewClient.onPageStarted(player._WebView, web.lastLoadedUrl, null)
        @Suppress("DEPRECATION")
        web.webViewClient.onReceivedError(player._WebView, -2, "net::ERR_NAME_NOT_RESOLVED", web.lastLoadedUrl)
        web.webViewClient.onPageFinished(player._WebView, web.lastLoadedUrl)
        idle()
        assertEquals(View.VISIBLE, player._ErrorLayout.visibility)
        // Retry reloads once, and a start and finish with no error hide the layer again.
        player.click(R.id.retryButton)
        assertEquals(1, web.reloadInvocations)
        web.webViewClient.onPageStarted(player._WebView, web.lastLoadedUrl, null)
        web.webViewClient.onPageFinished(player._WebView, web.lastLoadedUrl)
        idle()
        assertEquals(View.GONE, player._ErrorLayout.visibility)
        // Cancel and close both ask to exit with the same dialog; only the positive answer
        // finishes the player and stops the audio.
        player.click(R.id.cancelButton)
        val cancel = latestDialog()!!
        assertEquals(player.getString(R.string.dialog_ask_confirm_exit), dialogMessage(cancel))
        cancel.press(DialogInterface.BUTTON_NEGATIVE)
        assertFalse(player.isFinishing)
        player.click(R.id.closeButton)
        latestDialog()!!.press(DialogInterface.BUTTON_POSITIVE)
        assertTrue(player.isFinishing)
        assertEquals("javascript:stopAudio();;", player.lastScript())
    }

    @Test
    fun playerWithoutAQrObjectLoadsNothing() {
        // Without a QRObject, the web view never loads a URL.
        assertNull(shadowOf(player("ContinuousCaptureActivity", null).get()._WebView).lastLoadedUrl)
    }

    @Test
    fun pageBridgeClosesGoesBackAfterPlayingOnlyFromTheScannerAndCallsTheScanner() {
        val fromScanner = player("ContinuousCaptureActivity").get()
        fromScanner.bridge().playFinished(300)
        // A player opened by the scanner is still open after idle(299) and has finished after
        // idle(1) more.
        idle(299)
        assertFalse(fromScanner.isFinishing)
        idle(1)
        assertTrue(fromScanner.isFinishing)

        val fromMenu = player("WebViewActivity").get()
        fromMenu.bridge().playFinished(300)
        // A player opened from the menu stays open after playFinished, even after idle(1000); only
        // closePlayWebView finishes it.
        idle(1000)
        assertFalse(fromMenu.isFinishing)
        fromMenu.bridge().closePlayWebView()
        idle()
        assertTrue(fromMenu.isFinishing)

        val scanned = player("ContinuousCaptureActivity").get()
        // When the scanner opened the player, calling the scanner just finishes the player.
        scanned.bridge().callQRScanner()
        assertTrue(scanned.isFinishing)
    }

    @Test
    fun stepChosenInAPlayerOpenedByTheScannerOpensTheMenu() {
        val player = player("ContinuousCaptureActivity").get()
        // Choosing level 3 with step x opens the menu screen with both values and finishes the
        // player.
        player.bridge().showMenuWebView(3, "x")
        idle()
        val menu = nextStarted()!!
        assertEquals(WebViewActivity::class.java.name, menu.component!!.className)
        assertEquals(3, menu.getIntExtra("level", 0))
        assertEquals("x", menu.getStringExtra("step"))
        assertTrue(player.isFinishing)
    }

    @Test
    fun scannerCalledFromThePlayerReloadsItWithTheScannedCode() {
        val player = player("WebViewActivity").get()
        // When the menu opened the player, calling the scanner starts it for a result, with
        // ActivityReferrer as its caller.
        player.bridge().callQRScanner()
        val forScanner = shadowOf(player).nextStartedActivityForResult
        assertEquals(ContinuousCaptureActivity::class.java.name, forScanner.intent.component!!.className)
        assertEquals("ActivityReferrer", forScanner.intent.getStringExtra("activity_refer"))

        val server = ApiStubServer.start()
        try {
            ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) }
            val scanner = Robolectric.buildActivity(ContinuousCaptureActivity::class.java, forScanner.intent).setup().get()
            // Only the qr parameter matters, so a different host still yields the code C220.
            scanner.scan("https://x.example/?qr=C220")
            waitUntil { scanner.isFinishing }
            // Handing the scanner's result back makes the player load the URL for the new code.
            shadowOf(player).receiveResult(forScanner.intent, Activity.RESULT_OK, shadowOf(scanner).resultIntent)
        } finally {
            server.stop()
        }
        assertEquals("$play?qrCode=C220&objectType=c&menuId=220", shadowOf(player._WebView).lastLoadedUrl)
    }
}
