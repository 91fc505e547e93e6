/*
 * Tracks the error state of each page load in a WebView and passes page start and finish on to a
 * PageListener. onPageStarted clears the error fields and records the start time. Both
 * onReceivedError overloads store the code and description unless a URL ends in a blocked
 * extension. onPageFinished flushes cookies, clears hasError and gives the stored code and
 * description to the listener, so listener must be non-null before any page event because of the
 * !! calls.
 */
package app.webview

import listener.PageListener
import android.graphics.Bitmap
import android.webkit.CookieManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import logging.Logger

class WebPageClient(var listener: PageListener?) : WebViewClient() {
    val unsetErrorCode = -99
    var errorCode = 0
    var errorDescription: String? = null
    var hasError = false
    var loadStartTime: Long = 0
    override fun onPageFinished(
        view: WebView,
        url: String
    ) {
        // Writes the cookies set during this load to persistent storage before the listener is
        // told.
        CookieManager.getInstance().flush()
        hasError = false
        // errorCode is 0 and errorDescription is null unless an error was stored after the last
        // onPageStarted.
        listener!!.onPageFinished(view, url, errorCode, errorDescription)
    }

    override fun onPageStarted(view: WebView, url: String, bitmap: Bitmap?) {
        Logger.info("listener : " + listener)
        listener!!.onPageStarted(view, url, bitmap)
        // Clears what the previous load stored, so an old error is not reported for this page.
        errorCode = 0
        errorDescription = null
        loadStartTime = System.currentTimeMillis()
        hasError = false
    }

    /**
     * Blocked extensions List
     */
    val blockedExtensions = arrayOf(".png", ".mp3", ".jpg")

    override fun onReceivedError(
        view: WebView,
        request: WebResourceRequest,
        error: WebResourceError
    ) {
        Logger.debug("error.getErrorCode() =>" + error.errorCode)

        Logger.debug("error.getErrorMEssage =>" + error.description)

        Logger.debug("request.getMethod() =>" + request.method)

        Logger.debug("request.getUrl() =>" + request.url)

        // Checks the failing request's URL, so a failed ".../logo.png" leaves the error fields
        // unchanged.
        for (urlExtn in blockedExtensions) {
            if (request.url.toString().endsWith(urlExtn)) {
                return
            }
        }

        errorCode = error.errorCode
        errorDescription = error.description as String
        hasError = true
    }

    override fun onLoadResource(view: WebView, url: String) {
        super.onLoadResource(view, url)
        Logger.debug("onLoadResource [" + view.progress + "] " + url)

    }

    override fun onReceivedError(
        view: WebView,
        errorCode: Int,
        description: String,
        failingUrl: String
    ) {
        Logger.error("onReceivedError => errorCode :$errorCode")
        Logger.error("onReceivedError => description :$description")
        Logger.error("onReceivedError => failingUrl :$failingUrl")
        Logger.error("onReceivedError => view.getOriginalUrl :" + view.originalUrl)
        /**
         * Ignore errors while the page URL ends with an image or audio extension
         */
        for (urlExtn in blockedExtensions) {
            // This overload checks the view's own URL, not failingUrl; a null URL never matches.
            if (view.url?.endsWith(urlExtn) == true) {
                return
            }
        }
        // this. is needed because the errorCode parameter hides the field.
        this.errorCode = errorCode
        errorDescription = description
        hasError = true
    }
}
