/*
 * Hosts the menu pages of a remote site in a single WebView and drives its overlays through posted
 * messages. Page-load callbacks from the WebView clients and calls from the page's JavaScript
 * bridge send message codes to mainHandler rather than touching views directly, and handleMessage
 * then toggles the loading and error layers, loads menu URLs, runs page JavaScript or opens
 * QRWebViewActivity. A choice returned from that activity comes back through onActivityResult as
 * another message that reloads the menu page. onCreate must bind views, create the handler and
 * configure the WebView before the first URL is loaded.
 */
package kr.co.cytavo.daily.english.es.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.AnimationDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.view.MotionEvent
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import kr.co.cytavo.daily.english.es.R
import kr.co.cytavo.daily.english.es.`object`.QRObject

import handler.MainHandler
import callback.HandlerCallback
import logging.Logger
import listener.WebAppListener
import listener.PageListener
import config.DebugConfig
import app.webview.JsBridge
import app.webview.WebChromeHandler
import app.webview.WebPageClient

class WebViewActivity : AppCompatActivity() , HandlerCallback {

    companion object {
        // Message codes handled in handleMessage
        const val ACTION_HIDE_LOADING_IMAGE = 100
        const val ACTION_SHOW_LOADING_IMAGE = 101
        const val ACTION_SHOW_PLAY_WEBVIEW = 102
        const val ACTION_LOAD_MENU_LIST = 103
        const val ACTION_LOAD_MAIN_WEBVIEW = 104
        const val ACTION_SHOW_ERROR_PAGE = 105
        const val ACTION_HIDE_ERROR_LOADING_IMAGE = 106
        const val ACTION_SHOW_ERROR_LOADING_IMAGE = 107
    }

    @BindView(R.id.errorLayer)
    lateinit var _ErrorLayout: FrameLayout

    @BindView(R.id.errorLayerLoading)
    lateinit var _ErrorLoadingLayout: FrameLayout

    @BindView(R.id.loadingImg)
    lateinit var _LoadingImage: ImageView

    @BindView(R.id.loadingLayer)
    lateinit var _LoadingLayout: FrameLayout

    @BindView(R.id.mainWebView)
    lateinit var _WebView: WebView

    @BindView(R.id.webViewLayer)
    lateinit var _WebViewBaseLayout: FrameLayout

    /**
     * Non-null views under private names. ButterKnife.bind in onCreate fills the lateinit backing
     * fields, so reading any of these earlier throws.
     */
    private val errorLayout: FrameLayout get() = _ErrorLayout
    private val errorLoadingLayout: FrameLayout get() = _ErrorLoadingLayout
    private val loadingImage: ImageView get() = _LoadingImage
    private val loadingLayout: FrameLayout get() = _LoadingLayout
    private val webView: WebView get() = _WebView

    /**
     * Set by startLoadingAnimation from the loading image's background. The null-safe calls in
     * handleMessage skip the animation if it was never set.
     */
    var loadingAnimation :AnimationDrawable?= null

    /**
     * Starts at 1, but onCreate replaces both values from the launching intent: level falls back
     * to 0 and a missing step becomes an empty string.
     */
    private var level = 1
    private var step: String? = null

    private lateinit var mainHandler: MainHandler

    /**
     * Cancel and close both leave for the capture screen. Retry reloads the page, and because the
     * error layer is still visible, onPageStarted shows the error spinner rather than the main
     * loading layer.
     */
    @OnClick(R.id.cancelButton, R.id.closeButton, R.id.retryButton)
    fun onClickView(view:View){

        when(view.id){

            R.id.cancelButton ->{

                startCaptureActivity()

            }

            R.id.closeButton ->{

                startCaptureActivity()

            }

            R.id.retryButton ->{

                webView.reload()

            }

        }

    }

    /**
     * Receives calls from the page through JsBridge. Each handled call only posts a message, so
     * all view work happens in handleMessage. Handled calls return true; onPlayFinished and
     * onCallQRScanner return false and do nothing.
     */
    private val webAppListener = object : WebAppListener{

        override fun onShowPlayWebView(obj: QRObject?): Boolean {

            // A null object throws here, before any message is sent.
            val result = obj!!

            Logger.info("showPlayWebView :"+result.qrCode)
            val message = Message()
            message.what = ACTION_SHOW_PLAY_WEBVIEW
            message.obj = result

            mainHandler.sendMessage(message)
            return true

        }

        override fun onShowLoadingImage(): Boolean {
            mainHandler.sendEmptyMessage(ACTION_SHOW_LOADING_IMAGE)
            return true
        }

        override fun onPlayFinished(delay: Long): Boolean {
            return false
        }

        override fun onHideLoadingImage(delay: Long): Boolean {

            // The hide is delayed by the page-supplied delay in milliseconds. A show that arrives
            // during that window is undone when the delayed hide runs.
            mainHandler.sendEmptyMessageDelayed(ACTION_HIDE_LOADING_IMAGE,delay)
            return true

        }

        override fun onCallQRScanner(): Boolean {
            return false
        }

        override fun onShowMenuWebView(level: Int, step: String?): Boolean {

            Logger.info("showMenuWebView level =>"+level)
            // Only the level is forwarded; the step argument is not used. obtainMessage boxes the
            // Int into obj, and handleMessage unboxes it with as Int.
            mainHandler.sendMessage(mainHandler.obtainMessage(ACTION_LOAD_MENU_LIST, level))

            return true
        }

        override fun onClosePlayWebView(): Boolean {

            Logger.info("closePlayWebView")
            return true

        }

        override fun onCloseMenuWebView(): Boolean {

            Logger.info("closeMenuWebView")

            startCaptureActivity()


            return true

        }
    }

    /**
     * Receives page-load events from both WebPageClient and WebChromeHandler. An errorCode of 0
     * means the page loaded.
     */
    private val webViewListener = object : PageListener{

        override fun onPageFinished(view: WebView?, url: String?, errorCode: Int, description: String?) {

            Logger.info("onPageFinished [${view!!.id} : $errorCode] $url")

            // Success hides the main loading layer; any other code swaps the loading layer for the
            // error page.
            if(errorCode == 0){
                mainHandler.sendEmptyMessage(ACTION_HIDE_LOADING_IMAGE)
            }else{
                mainHandler.sendEmptyMessage(ACTION_SHOW_ERROR_PAGE)
            }

            // When the error page is up, every finished load hides its spinner, whether or not the
            // retry worked.
            if(errorLayout.visibility == View.VISIBLE){
                mainHandler.sendEmptyMessage(ACTION_HIDE_ERROR_LOADING_IMAGE)
                // A retry that loaded clears the error page as well.
                if(errorCode == 0) setVisible(errorLayout, false)
            }

        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {

                // Picks the spinner that belongs to the visible layer, so a retry from the error
                // page does not bring back the full-screen loading layer.
                if (errorLayout.visibility == View.VISIBLE) {
                    mainHandler.sendEmptyMessage(ACTION_SHOW_ERROR_LOADING_IMAGE)
                } else {
                    mainHandler.sendEmptyMessage(ACTION_SHOW_LOADING_IMAGE)
                }

        }

        override fun onProgressChanged(view: WebView?, newProgress: Int) {

        }

    }


    /**
     * For getMenuList("3"); the evaluated string is javascript:getMenuList("3");; with the prefix
     * and an extra semicolon added. A null command is only logged.
     */
    private fun runJavascript(command: String?){

        Logger.info("javascriptCommand [${webView.id}] : $command")
        val javascriptCommand = "javascript:$command;"

        if (command != null) {
            Logger.info("command =>$javascriptCommand")

            webView.evaluateJavascript(javascriptCommand, JsResultCallback())
        }

    }

    /**
     * Marks this screen as the referrer in the activity_refer extra and slides the capture screen
     * in from the left. This activity is not finished here.
     */
    private fun startCaptureActivity() {
        val intent = Intent(this, ContinuousCaptureActivity::class.java)
        intent.putExtra("activity_refer",WebViewActivity::class.java.simpleName)
        startActivity(intent)
        overridePendingTransition(R.anim.anim_slide_from_left,R.anim.anim_slide_from_left_out)
    }

    private fun loadWebViewUrl(url: String) {

        Logger.info("loadWebViewUrl =>$url")

        // Sends the same app marker as a browser_type header that configureWebView appends to the
        // user agent. The header goes only with URLs loaded through this method.
        webView.loadUrl(url, mapOf(
                "browser_type" to " Acme(acme.example) || ACME_DailyEng_app_1.0.6"))

    }

    private fun setVisible(view: View?, isVisible:Boolean)
    {
        view!!.visibility = if(isVisible) View.VISIBLE else View.GONE
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun configureWebView() {


        // Remote inspection of page content is on only in debug builds.
        if(DebugConfig.isDebug()) WebView.setWebContentsDebuggingEnabled(true)
        else {
            WebView.setWebContentsDebuggingEnabled(false)
        }

        webView.settings.allowFileAccessFromFileURLs = false
        webView.settings.allowUniversalAccessFromFileURLs = false
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)

        webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

        // 100 pins page text at its own size, ignoring the system font scale.
        webView.settings.textZoom = 100

        webView.settings.defaultTextEncodingName="UTF-8"
        webView.settings.javaScriptEnabled = true
        // Uses a cached copy whenever one exists, even a stale one, and goes to the network only
        // on a cache miss.
        webView.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        webView.settings.loadsImagesAutomatically = true
        webView.settings.useWideViewPort = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.builtInZoomControls = false
        webView.settings.displayZoomControls = false

        // Keeps the stock user agent and appends the app marker, so the site can tell requests
        // from this app.
        val userAgent = webView.settings.userAgentString
        val customAgent = "$userAgent Acme(acme.example) || ACME_DailyEng_app_1.0.6"

        webView.settings.userAgentString = customAgent
        webView.webViewClient = WebPageClient(webViewListener)
        webView.webChromeClient = WebChromeHandler(this,webView, webViewListener)
        webView.isVerticalScrollBarEnabled = false
        webView.settings.allowContentAccess = true
        webView.settings.allowFileAccess = true

        // The database path is a private app directory named databases, created by getDir if
        // absent.
        val databaseDir = webView.context.getDir("databases", Context.MODE_PRIVATE)
        val databasePath = databaseDir.path
        webView.settings.databaseEnabled = true
        webView.settings.databasePath = databasePath
        webView.settings.domStorageEnabled = true

        // Lets page scripts open windows; multiple-window support hands those requests to the
        // chrome client.
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        webView.settings.setSupportMultipleWindows(true)
        webView.settings.mediaPlaybackRequiresUserGesture = false

    }


    /**
     * Starting and stopping at once leaves the frame animation ready but idle until
     * ACTION_SHOW_LOADING_IMAGE starts it.
     */
    fun startLoadingAnimation(){
        loadingImage.setBackgroundResource(R.drawable.loading_anim)
        loadingAnimation = loadingImage.background as AnimationDrawable
        Logger.debug("drawable =>$loadingAnimation")
        loadingAnimation?.let {
           it.start()
            it.stop()
        }


    }

    /**
     * Receives the codes posted by the listeners and by onActivityResult, and is the only place
     * here that changes the loading and error layers.
     */
    override fun handleMessage(msg: Message) {

        when(msg.what)
        {
           ACTION_SHOW_LOADING_IMAGE ->{
               Logger.debug("SHOW_LOADING_IMAGE SHOW_LOADING_IMAGE")
               setVisible(loadingLayout, true)
               // Showing the loading layer also hides the error page, so the two full-screen
               // layers are not shown together.
               setVisible(errorLayout, false)

               loadingAnimation?.let {
                   it.start()
               }

           }

            ACTION_HIDE_LOADING_IMAGE ->{
                Logger.debug("HIDE_LOADING_IMAGE HIDE_LOADING_IMAGE")
                setVisible(loadingLayout, false)

                loadingAnimation?.let {
                    it.stop()
                }

            }

            ACTION_LOAD_MENU_LIST ->{
                Logger.debug("LOAD_MENU_LIST LOAD_MENU_LIST")
                val level = msg.obj as Int

                Logger.info("level =>$level")

                // Level 3 becomes getMenuList("3"); with the level sent as a string.
                runJavascript("getMenuList(\"$level\");")
            }

            ACTION_LOAD_MAIN_WEBVIEW ->{
                Logger.debug("LOAD_MAIN_WEBVIEW LOAD_MAIN_WEBVIEW")
                val level = msg.arg1
                val step = msg.obj as String

                Logger.info("level =>$level   step =>$step")

                // Level 2 with step a b loads menu=2&step=a%20b; Uri.encode escapes the step, but
                // the numeric level needs no escaping.
                loadWebViewUrl("https://dailyeng.acme.example/menu?menu=$level&step=${Uri.encode(step)}")

            }

            ACTION_SHOW_ERROR_PAGE ->{
                Logger.debug("SHOW_ERROR_PAGE SHOW_ERROR_PAGE")
                setVisible(loadingLayout,false)
                setVisible(errorLayout,true)
            }

            ACTION_HIDE_ERROR_LOADING_IMAGE ->{
                Logger.debug("HIDE_ERROR_LOADING_IMAGE HIDE_ERROR_LOADING_IMAGE")

                setVisible(errorLoadingLayout,false)
            }

            ACTION_SHOW_ERROR_LOADING_IMAGE ->{

                Logger.debug("SHOW_ERROR_LOADING_IMAGE SHOW_ERROR_LOADING_IMAGE")
                setVisible(errorLoadingLayout,true)


            }

            ACTION_SHOW_PLAY_WEBVIEW ->{

                Logger.debug("SHOW_PLAY_WEBVIEW SHOW_PLAY_WEBVIEW")

                val playIntent = Intent(this, QRWebViewActivity::class.java)

                val result = msg.obj as QRObject

                // The QRObject goes under its class name as the key. The put call requires
                // QRObject to be Serializable or Parcelable.
                playIntent.putExtra(QRObject::class.java.name,result)

                playIntent.putExtra("activity_refer",WebViewActivity::class.java.simpleName)

                // Request code 1111 is the one onActivityResult checks to read the chosen level
                // and step.
                startActivityForResult(playIntent,1111)
                overridePendingTransition(R.anim.anim_slide_from_right,R.anim.anim_slide_from_right_out)


            }

        }
    }

    /**
     * Acts only on RESULT_OK from the play screen with data present. A missing level extra
     * defaults to 0, and the step may be null.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)
        Logger.info("onActivityResult :$requestCode  $resultCode  $data")

        if (resultCode == RESULT_OK ) {
            when (requestCode) {
                1111 -> {

                    Logger.info("SHOWPLAYER!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!")

                    if(data != null){

                        val level = data.getIntExtra("level",0)
                        val step = data.getStringExtra("step")

                        Logger.info("chose level is =>$level")

                        val message = Message()
                        // arg1 carries the level and obj the step.
                        message.what = ACTION_LOAD_MAIN_WEBVIEW
                        message.arg1 = level
                        message.obj = step

                        mainHandler.sendMessage(message)

                    }

                }
            }
        }
    }

    /**
     * Back does not finish this activity, because super is not called; it opens the capture screen
     * instead.
     */
    override fun onBackPressed() {

        startCaptureActivity()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_web_view)
        ButterKnife.bind(this)

        mainHandler = MainHandler(this)

        configureWebView()

        startLoadingAnimation()

        intent?.let {

            level = intent.getIntExtra("level",0)

            step = intent.getStringExtra("step")

            if(step==null){
                step = ""
            }

            Logger.debug("level =>$level")

        }

        loadWebViewUrl("https://dailyeng.acme.example/menu?menu=$level&step=${Uri.encode(step)}")

        // Exposes the bridge to page scripts as window.dailyeng, routing their calls into
        // webAppListener.
        webView.addJavascriptInterface(JsBridge(webAppListener),"dailyeng")

        // Stops touches on the loading and error overlays from reaching the WebView underneath.
        bindTouchListeners(loadingLayout,errorLayout)

    }

    private fun bindTouchListeners(vararg views: View?) {
        for (view in views) {
            view?.setOnTouchListener { v, event ->
                consumeTouch(v, event)
            }
        }
    }

    private fun consumeTouch(v: View, event: MotionEvent): Boolean {
        // Returning true consumes every touch on the overlay; the parent may still intercept it.
        v.parent.requestDisallowInterceptTouchEvent(false)
        return true
    }

    override fun onPause() {

        super.onPause()
        Logger.info("onPause!!!")

    }

    override fun onRestart() {
        super.onRestart()
        Logger.info("onRestart")
    }

    override fun onStart() {
        super.onStart()
        Logger.debug("onStart")
    }

    override fun onStop() {
        super.onStop()
        Logger.debug("onStop")
        // Whatever hid the WebView, it is visible again when the activity comes back.
        webView.visibility = View.VISIBLE

    }


    /**
     * Only logs the value returned by evaluateJavascript, which arrives as a JSON-encoded string
     * or null.
     */
    private class JsResultCallback : ValueCallback<String?> {

        override fun onReceiveValue(value: String?) {
            onEvaluated(value)
        }
        fun onEvaluated(value: String?) {

            Logger.info("onReceiveValue evaluateJavascript =>$value")
        }

    }
}
