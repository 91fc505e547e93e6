/*
 * Receives page start, finish and progress events; onPageFinished reports 0 and null when the
 * client kept no error.
 */
package listener

import android.graphics.Bitmap
import android.webkit.WebView

/**
 * Page load events of a web view screen, from WebPageClient and WebChromeHandler.
 */
interface PageListener {
    fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?)

    fun onPageFinished(view: WebView?, url: String?, errorCode: Int, description: String?)

    fun onProgressChanged(view: WebView?, newProgress: Int)
}
