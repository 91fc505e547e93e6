/*
 * Drives WebChromeHandler and WebPageClient by calling their callbacks directly under Robolectric.
 * Whatever reaches the PageListener is recorded as text lines in events, so each test compares one
 * ordered list. failLoad replays a page load in which one main-frame request fails with -6, and
 * the request URL decides whether the error counts. The dialog checks press or cancel the latest
 * dialog and then read each JsResult's state.
 */
package app.webview

import android.content.DialogInterface
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.JsResult
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.FrameLayout
import kr.co.cytavo.daily.english.es.activity.MenuActivity
import kr.co.cytavo.daily.english.es.idle
import kr.co.cytavo.daily.english.es.latestDialog
import kr.co.cytavo.daily.english.es.press
import listener.PageListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class WebClientsTest {
    private val activity = Robolectric.buildActivity(MenuActivity::class.java).setup().get()
    private val webView = WebView(activity)
    private val events = mutableListOf<String>()

    private val listener = object : PageListener {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) { events.add("started $url") }
        override fun onPageFinished(view: WebView?, url: String?, errorCode: Int, description: String?) {
            events.add("finished $url $errorCode $description")
        }
        override fun onProgressChanged(view: WebView?, newProgress: Int) { events.add("progress $newProgress") }
    }

    /**
     * Each JsResult adds a result line when its receiver is called, so events shows which results
     * reported back.
     */
    private fun jsResult() = JsResult { result -> events.add("result ${result.result}") }

    /**
     * The error arrives between start and finish, so the finish line shows whether the client kept
     * it.
     */
    private fun failLoad(client: WebPageClient, url: String) {
        client.onPageStarted(webView, "https://page.example/", null)
        client.onReceivedError(webView, object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }, object : WebResourceError() {
            override fun getErrorCode() = -6
            override fun getDescription() = "net::ERR_CONNECTION_REFUSED"
        })
        client.onPageFinished(webView, "https://page.example/")
    }

    @Test
    fun chromeHandlerLogsTheConsoleAnswersDialogsAndPassesProgressOn() {
        val handler = WebChromeHandler(activity, webView, listener)
        handler.onConsoleMessage(ConsoleMessage("bad", "page.js", 3, ConsoleMessage.MessageLevel.ERROR))
        handler.onConsoleMessage(ConsoleMessage("note", "page.js", 4, ConsoleMessage.MessageLevel.WARNING))
        // An ERROR console message is logged at error level and a WARNING one at info, both under
        // the console tag.
        assertEquals(listOf(Log.ERROR, Log.INFO), ShadowLog.getLogsForTag("console").map { it.type })

        handler.onJsAlert(webView, "https://page.example/", "hello", jsResult())
        // The positive button confirms the alert's result, which adds the result true line.
        latestDialog()!!.press(DialogInterface.BUTTON_POSITIVE)
        val confirm = jsResult()
        handler.onJsConfirm(webView, "https://page.example/", "sure?", confirm)
        latestDialog()!!.press(DialogInterface.BUTTON_NEGATIVE)
        // The negative button cancels the confirm's result instead of confirming it.
        assertTrue(shadowOf(confirm).wasCancelled())
        // Back or a tap outside settles the result too, so the page's script goes on.
        val dismissedAlert = jsResult()
        handler.onJsAlert(webView, "https://page.example/", "hello", dismissedAlert)
        latestDialog()!!.cancel()
        val dismissedConfirm = jsResult()
        handler.onJsConfirm(webView, "https://page.example/", "sure?", dismissedConfirm)
        latestDialog()!!.cancel()
        // The cancelled flags are read only after idle, so any work queued by the cancels has run.
        idle()
        assertTrue(shadowOf(dismissedAlert).wasCancelled() && shadowOf(dismissedConfirm).wasCancelled())
        handler.onProgressChanged(webView, 40)
        // Only the confirmed alert added a result line; the cancelled results show up through
        // wasCancelled alone.
        assertEquals(listOf("result true", "progress 40"), events)
    }

    @Test
    fun pageClientFailsThePageOnlyForErrorsOfPagesNotImagesOrAudio() {
        val client = WebPageClient(listener)
        // A failed .png request leaves the page finishing with 0 and null. The same failure for
        // .json is reported with -6 and its description.
        failLoad(client, "https://page.example/art.png")
        failLoad(client, "https://page.example/data.json")
        assertEquals(listOf(
            "started https://page.example/", "finished https://page.example/ 0 null",
            "started https://page.example/", "finished https://page.example/ -6 net::ERR_CONNECTION_REFUSED"), events)
    }

    @Test
    fun pageClientRecordsAnErrorBeforeAnyAddressIsCommitted() {
        val client = WebPageClient(listener)
        // The older callback takes a code, description and URL without a request and arrives
        // before any onPageStarted. The finish line still carries -2, and no started line appears.
        @Suppress("DEPRECATION")
        client.onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", "https://page.example/")
        client.onPageFinished(webView, "https://page.example/")
        assertEquals(listOf("finished https://page.example/ -2 net::ERR_NAME_NOT_RESOLVED"), events)
    }

    @Test
    fun menuActivityShowsItsLayout() {
        // After setup, the first child of the activity's content view is a FrameLayout.
        assertTrue(activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) is FrameLayout)
    }
}
