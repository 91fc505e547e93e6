/*
 * Lists the screen actions a web page can ask for, each answering with a Boolean and taking a
 * delay, QRObject, or level and step.
 */
package listener

import kr.co.cytavo.daily.english.es.`object`.QRObject

/**
 * What the page asks of the screen through JsBridge.
 */
interface WebAppListener {
    fun onCloseMenuWebView(): Boolean

    fun onShowLoadingImage(): Boolean

    fun onHideLoadingImage(delay: Long): Boolean

    fun onCallQRScanner(): Boolean

    fun onShowPlayWebView(obj: QRObject?): Boolean

    fun onClosePlayWebView(): Boolean

    fun onPlayFinished(delay: Long): Boolean

    fun onShowMenuWebView(level: Int, step: String?): Boolean
}
