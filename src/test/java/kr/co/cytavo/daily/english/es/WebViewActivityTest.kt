/*
 * Builds the menu WebViewActivity for level 2 and step "a b" and checks the URL it loads, the
 * header and user agent it sends, and that JavaScript is on. It then calls the WebViewClient
 * callbacks by hand to show how page start, finish and a load error move the loading and error
 * layers, and it calls the JsBridge registered as "dailyeng" as a page would. Every way out of the
 * menu opens ContinuousCaptureActivity with activity_refer WebViewActivity. The player
 * QRWebViewActivity returns a level and step as its result, which the test hands back to the menu.
 */
package kr.co.cytavo.daily.english.es

import android.app.Activity
import android.content.Intent
import android.view.View
import app.webview.JsBridge
import kr.co.cytavo.daily.english.es.`object`.QRObject
import kr.co.cytavo.daily.english.es.activity.ContinuousCaptureActivity
import kr.co.cytavo.daily.english.es.activity.QRWebViewActivity
import kr.co.cytavo.daily.english.es.activity.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {
    /**
     * Expected both as the browser_type header and at the end of the WebView's user agent.
     */
    private val marker = " Acme(acme.example) || ACME_DailyEng_app_1.0.6"

    private fun menu(): WebViewActivity = Robolectric.buildActivity(WebViewActivity::class.java,
        Intent().putExtra("level", 2).putExtra("step", "a b")).setup().get()

    private fun assertOpensTheScanner() {
        val scanner = nextStarted()!!
        assertEquals(ContinuousCaptureActivity::class.java.name, scanner.component!!.className)
        assertEquals("WebViewActivity", scanner.getStringExtra("activity_refer"))
    }

    @Test
    fun menuLoadsItsLevelAndStepAndShowsLoadingAndErrorLayers() {
        val menu = menu()
        val web = shadowOf(menu._WebView)
        // The int level becomes menu=2, and the space in the step is encoded as %20.
        assertEquals("https://dailyeng.acme.example/menu?menu=2&step=a%20b", web.lastLoadedUrl)
        assertEquals(marker, web.lastAdditionalHttpHeaders["browser_type"])
        assertTrue(menu._WebView.settings.userAgentString.endsWith(marker))
        assertTrue(menu._WebView.settings.javaScriptEnabled)

        val client = web.webViewClient
        client.onPageStarted(menu._WebView, web.lastLoadedUrl, null)
        idle()
        assertEquals(View.VISIBLE, menu._LoadingLayout.visibility)
        client.onPageFinished(menu._WebView, web.lastLoadedUrl)
        idle()
        assertEquals(View.GONE, menu._LoadingLayout.visibility)
        assertEquals(View.GONE, menu._ErrorLayout.visibility)

        client.onPageStarted(menu._WebView, web.lastLoadedUrl, null)
        @Suppress("DEPRECATION")
        client.onReceivedError(menu._WebView, -2, "net::ERR_NAME_NOT_RESOLVED", web.lastLoadedUrl)
        client.onPageFinished(menu._WebView, web.lastLoadedUrl)
        idle()
        assertEquals(View.VISIBLE, menu._ErrorLayout.visibility)
        menu.click(R.id.retryButton)
        assertEquals(1, web.reloadInvocations)
        client.onPageStarted(menu._WebView, web.lastLoadedUrl, null)
        client.onPageFinished(menu._WebView, web.lastLoadedUrl)
        idle()
        assertEquals(View.GONE, menu._ErrorLayout.visibility)

        // Cancel, close and back all lead to the scanner; nextStarted pops each intent, so each
        // check sees only the latest one.
        for (id in listOf(R.id.cancelButton, R.id.closeButton)) {
            menu.click(id)
            assertOpensTheScanner()
        }
        menu.onBackPressed()
        assertOpensTheScanner()
    }

    @Test
    fun pageBridgeDrivesTheMenu() {
        val menu = menu()
        val web = shadowOf(menu._WebView)
        val bridge = web.getJavascriptInterface("dailyeng") as JsBridge

        // The argument is a delay in milliseconds: the layer is still up with no time passed and
        // gone after 100 ms of looper time.
        bridge.hideLoadingImage(100)
        idle()
        assertEquals(View.VISIBLE, menu._LoadingLayout.visibility)
        idle(100)
        assertEquals(View.GONE, menu._LoadingLayout.visibility)
        bridge.showLoadingImage()
        idle()
        assertEquals(View.VISIBLE, menu._LoadingLayout.visibility)

        bridge.showMenuWebView(3, "x")
        idle()
        // The level reaches the page as the string "3"; the step "x" is not passed to getMenuList.
        assertEquals("javascript:getMenuList(\"3\");;", web.lastEvaluatedJavascript)

        bridge.closeMenuWebView()
        assertOpensTheScanner()

        bridge.showPlayWebView("S110", "s", "110")
        idle()
        val forPlayer = shadowOf(menu).nextStartedActivityForResult
        // The player is started for a result with request code 1111 and carries the QR code as a
        // serialized QRObject.
        assertEquals(1111, forPlayer.requestCode)
        assertEquals(QRWebViewActivity::class.java.name, forPlayer.intent.component!!.className)
        assertEquals("S110", (forPlayer.intent.getSerializableExtra(QRObject::class.java.name) as QRObject).qrCode)

        // The player hands back the level and step its page chose, and the menu loads them.
        val player = Robolectric.buildActivity(QRWebViewActivity::class.java, forPlayer.intent).setup().get()
        // Marks the menu as the caller, as if it had really started the player for a result.
        shadowOf(player).setCallingActivity(menu.componentName)
        (shadowOf(player._WebView).getJavascriptInterface("dailyeng") as JsBridge).showMenuWebView(4, "s 2")
        idle()
        assertTrue(player.isFinishing)
        // Robolectric does not carry results between activities, so the player's result code and
        // intent are handed to the menu here.
        shadowOf(menu).receiveResult(forPlayer.intent, shadowOf(player).resultCode, shadowOf(player).resultIntent)
        idle()
        assertEquals(Activity.RESULT_OK, shadowOf(player).resultCode)
        assertEquals("https://dailyeng.acme.example/menu?menu=4&step=s%202", web.lastLoadedUrl)
    }
}
