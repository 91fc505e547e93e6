/*
 * Shows a play page for a scanned QR item in a WebView, building its URL from the QRObject in the
 * launching intent and covering each load with loading and error overlays. The page drives the
 * screen through a JavaScript bridge registered as "dailyeng". Bridge calls, page callbacks,
 * lifecycle events and the screen-off broadcast only post message codes to mainHandler, and the
 * activity acts on those codes in handleMessage, its HandlerCallback method. That is where it
 * switches overlays, runs the page's audio functions, opens a step screen or goes back. The
 * isPageLoading flag runs from onPageStarted to onPageFinished, so each started load is resolved
 * once. A new QR returned from the scanner reloads the page in place.
 */
package kr.co.cytavo.daily.english.es.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.drawable.AnimationDrawable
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

import kr.co.cytavo.daily.english.es.DailyEngApplication
import kr.co.cytavo.daily.english.es.R
import kr.co.cytavo.daily.english.es.`object`.QRObject

import listener.PageListener
import listener.WebAppListener
import handler.MainHandler
import callback.HandlerCallback
import logging.Logger
import config.DebugConfig
import app.webview.JsBridge
import app.webview.WebChromeHandler
import app.webview.WebPageClient

/**
 * Also acts as the HandlerCallback for its own MainHandler, so every message code below comes back
 * to handleMessage on this instance.
 */
class QRWebViewActivity : AppCompatActivity(), HandlerCallback {
    companion object {
        // Handler 메시지 코드
        private const val HIDE_LOADING_IMAGE = 100
        private const val SHOW_LOADING_IMAGE = 101
        private const val PAGE_LEAVE_USER_HINT = 102
        private const val CLOSE_PLAY_WEBVIEW = 103
        private const val STOP_AUDIO = 104
        private const val SHOW_ERROR_PAGE = 105
        private const val OPEN_STEP = 106
        private const val PLAY_AUDIO = 107
        private const val PAUSE_AUDIO = 108
        private const val RESUME_AUDIO = 109
        private const val SHOW_ERROR_LOADING_IMAGE = 110
        private const val HIDE_ERROR_LOADING_IMAGE = 111
        /**
         * Sent with a delay by onPlayFinished, and only when the caller is the scanner screen.
         */
        private const val BACK_KEY_PRESSED = 112

        /**
         * Request code for the scanner started by onCallQRScanner; onActivityResult reacts only to
         * this code together with RESULT_OK.
         */
        private const val REQUEST_CODE_SCAN = 2222

        /**
         * Base of the play URL; onCreate and onActivityResult append qrCode, objectType and menuId
         * query parameters to it.
         */
        private const val URL_HOST_ENG_PLAY = "https://play.vendor.example//play"
        /**
         * Appended to the default user agent in initWebView and also sent as the "browser_type"
         * header in loadUrl; the leading space separates it from the default agent text.
         */
        private const val BROWSER_TYPE = " Vendor(vendor.example) || VENDOR_DailyEng_app_1.0.6"

        /**
         * Only logs the value handed back by evaluateJavascript; no result is passed on to other
         * code.
         */
        class JavascriptResultCallback : ValueCallback<String?> {
            override fun onReceiveValue(value: String?) {
                Logger.info("onReceiveValue evaluateJavascript =>$value")
            }
        } // class JavascriptResultCallback
    }

    /**
     * ContinuousCaptureActivity 에 호출 화면을 알려주기 위한 식별 클래스
     */
    class ActivityReferrer

    @BindView(R.id.playWebView)
    lateinit var _WebView: WebView

    @BindView(R.id.webViewLayer)
    lateinit var _WebViewBaseLayout: FrameLayout

    @BindView(R.id.loadingLayer)
    lateinit var _LoadingLayout: FrameLayout

    @BindView(R.id.loadingImg)
    lateinit var _LoadingImage: ImageView

    @BindView(R.id.errorLayer)
    lateinit var _ErrorLayout: FrameLayout

    @BindView(R.id.errorLayerLoading)
    lateinit var _ErrorLoadingLayout: FrameLayout

    private lateinit var application: DailyEngApplication

    /**
     * Assigned in startLoadingAnimation; SHOW_LOADING_IMAGE and HIDE_LOADING_IMAGE start and stop
     * it, so those messages depend on onCreate having run that method.
     */
    private lateinit var loadingFrameDrawable: AnimationDrawable

    /**
     * True from onPageStarted until onPageFinished has handled the result; loadUrl also reads it
     * to stop a load still in progress.
     */
    private var isPageLoading: Boolean = false

    /**
     * Read from the intent extra keyed by QRObject's class name; when it is null the WebView is
     * neither set up nor loaded.
     */
    private var qrObject: QRObject? = null
    /**
     * The "activity_refer" extra; compared against ContinuousCaptureActivity's simple name to
     * decide how play-finished and scanner requests end.
     */
    private var caller: String? = null
    private lateinit var mainHandler: MainHandler

    /**
     * JavaScript Interface
     */
    private val jsBridge: WebAppListener = object : WebAppListener {
        // This method and onCloseMenuWebView do nothing and return false; each other bridge method
        // only posts a message code, so the view and activity work happens later in handleMessage.
        override fun onShowPlayWebView(playObject: QRObject?): Boolean {
            return false
        }

        override fun onCloseMenuWebView(): Boolean {
            return false
        }

        /**
         * 지정한 시간 후 로딩 이미지를 숨긴다.
         * @param millis
         * @return
         */
        override fun onHideLoadingImage(millis: Long): Boolean {
            Logger.info("milliseconds : $millis")
            // For example, millis 500 hides the overlay half a second later; Handler treats a
            // negative delay as zero.
            mainHandler.sendEmptyMessageDelayed(HIDE_LOADING_IMAGE, millis)
            return true
        }

        /**
         * 로딩 이미지를 보여준다.
         * @return
         */
        override fun onShowLoadingImage(): Boolean {
            mainHandler.sendEmptyMessage(SHOW_LOADING_IMAGE)
            return true
        }

        /**
         * Step 화면 열기.
         * @param level
         * @param step
         * @return
         */
        override fun onShowMenuWebView(level: Int, step: String?): Boolean {
            // Level travels in arg1 and step in obj; handleMessage casts obj with a non-null cast,
            // so step is expected to be non-null.
            val message: Message = Message()
            message.what = OPEN_STEP
            message.arg1 = level
            message.obj = step
            mainHandler.sendMessage(message)
            return true
        }

        /**
         * WebView 화면 닫기.
         * @return
         */
        override fun onClosePlayWebView(): Boolean {
            // CLOSE_PLAY_WEBVIEW ends in onBackPressed, which also stops audio.
            mainHandler.sendEmptyMessage(CLOSE_PLAY_WEBVIEW)
            return true
        }

        /**
         * ContinuousCaptureActivity 에서 호출된 경우 지정한 시간 후 뒤로 가기.
         */
        override fun onPlayFinished(millis: Long): Boolean {
            Logger.info("milliseconds : $millis")

            // Only a screen opened from the scanner goes back on its own, for example 2000 ms
            // after the page reports play finished; otherwise the page stays open.
            if (caller != null) {
                if (caller == ContinuousCaptureActivity::class.java.simpleName) {
                    mainHandler.sendEmptyMessageDelayed(BACK_KEY_PRESSED,millis)
                }
            }
            return true
        }

        /**
         * Go back to previous Activity
         * 이전화면이 ContinuousCaptureActivity (QR Scan Activity) 이면 종료하고, 아닐경우 ContinuousCaptureActivity 를 Call
         * @return
         */
        override fun onCallQRScanner(): Boolean {
            // Opened from the scanner, finishing returns to it; with any other caller or none, a
            // new scanner is started for a result, tagged with ActivityReferrer's simple name so
            // it can tell who asked.
            if (caller != null) {
                if (caller == ContinuousCaptureActivity::class.java.simpleName) {
                    finish()
                } else {
                    val intent: Intent = Intent(this@QRWebViewActivity, ContinuousCaptureActivity::class.java)
                    intent.putExtra("activity_refer", ActivityReferrer::class.java.simpleName)

                    startActivityForResult(intent, REQUEST_CODE_SCAN)
                    overridePendingTransition(R.anim.anim_slide_from_right, R.anim.anim_slide_from_right_out)
                }
            } else {
                val intent: Intent = Intent(this@QRWebViewActivity, ContinuousCaptureActivity::class.java)
                intent.putExtra("activity_refer", ActivityReferrer::class.java.simpleName)

                startActivityForResult(intent, REQUEST_CODE_SCAN)
                overridePendingTransition(R.anim.anim_slide_from_right, R.anim.anim_slide_from_right_out)
            }

            return true
        }

    }

    /**
     * WebView Listener
     */
    private val webViewListener: PageListener = object : PageListener {
        // A visible error layer means this load is a retry started from the error page, so the
        // error-loading overlay goes up over it.
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            setPageLoading(true)

            //   Load 되었던 화면이 Error 상태이면 Error Loading 화면 보여준다.
            if (errorLayout.visibility == View.VISIBLE) {
                mainHandler.sendEmptyMessage(SHOW_ERROR_LOADING_IMAGE)
            }
        }

        override fun onPageFinished(view: WebView?, url: String?, status_code: Int, error_string: String?) {
            // view is force-unwrapped here, so a null view throws.
            Logger.debug("onPageFinished [" + view!!.id + " : " + status_code + "] " + url + "  " + isPageLoading())
            // Ignores a finish with no matching start; for example, a second finish callback for
            // the same load returns here because the first one cleared the flag.
            if (!isPageLoading()) {
                return
            }

            // Status code 0 is treated as success: the overlay hides and the page's playAudio
            // runs; any other code shows the error page.
            if (status_code == 0 && isPageLoading()) {
                mainHandler.sendEmptyMessage(HIDE_LOADING_IMAGE)
                mainHandler.sendEmptyMessage(PLAY_AUDIO)
            } else {
                mainHandler.sendEmptyMessage(SHOW_ERROR_PAGE)
            }

            // This runs after a retry started while the error page was up. It clears the
            // error-loading overlay that onPageStarted showed for that retry, and the error page
            // too when the retry loaded.
            if (errorLayout.visibility == View.VISIBLE) {
                mainHandler.sendEmptyMessage(HIDE_ERROR_LOADING_IMAGE)
                if (status_code == 0) setViewVisible(errorLayout, false)
            }
            // Cleared last so that the checks above still see the load as in progress.
            setPageLoading(false)
        }

        // Progress is not shown anywhere; only start and finish matter here.
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
        }
    }

    /**
     * 호출한 화면 이름 얻기
     * @return
     */
    private fun getCallerName(): String? {
        return this.caller
    }

    /**
     * Handler 객체 얻기
     * @return
     */
    private fun getMainHandler(): MainHandler {
        return this.mainHandler
    }

    /**
     * 페이지 Loading 상태 확인
     * @return
     */
    private fun isPageLoading(): Boolean {
        // Thin accessors over the loading flag, used by the page listener and by loadUrl.
        return this.isPageLoading
    }

    /**
     * 페이지 Loading 상태 설정
     * @param pageLoading
     */
    private fun setPageLoading(pageLoading: Boolean) {
        this.isPageLoading = pageLoading
    }

    /**
     * Stops the page audio through JavaScript, then finishAffinity closes this activity and the
     * activities below it in the task that share its affinity.
     */
    private fun onExitConfirmed(dialog: DialogInterface, which: Int) {
        stopAudio()
        finishAffinity()
    }

    /**
     * Cancelling does nothing more; the dialog dismisses itself when a button is pressed.
     */
    private fun onExitCancelled(dialog: DialogInterface, which: Int) {}

    /**
     * Loading Layer Touch Event
     * @param v
     * @param event
     * @return
     */
    private fun onLoadingTouched(v: View, event: MotionEvent): Boolean {
        // Returning true consumes every touch, so taps on the loading layer never reach the
        // WebView beneath it.
        Logger.debug("onTouch  view =>" + v.id)
        return true
    }

    /**
     * Execute Javascript
     * @param javascriptCommand
     */
    fun executeJavascript(javascriptCommand: String?) {
        // Turns a call into a "javascript:" URL and evaluates it, so "playAudio();" becomes
        // "javascript:playAudio();;". A null command is logged and then dropped, and the call must
        // come from the UI thread as evaluateJavascript requires.
        val view: WebView = webView

        Logger.info("javascriptCommand [" + view.id + "] : " + javascriptCommand)

        val command: String = "javascript:" + javascriptCommand + ";"
        if (javascriptCommand != null) {
            Logger.info("command =>$command")

            // 결과값을 callback 으로 받기 위한 ValueCallback 을 이용한 방법
            // result 값을 리턴 받기 위해 evaluateJavascript() 를 사용한다.
            webView.evaluateJavascript(command, JavascriptResultCallback())
        }
    }

    /**
     * 종료 Confirm 화면을 띄워준다
     */
    private fun showExitDialog() {
        // Cancelable, so Back or a tap outside closes the dialog without either button and the
        // screen stays open.
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setCancelable(true)
        builder.setMessage(getString(R.string.dialog_ask_confirm_exit))

        // "예" confirms the exit and "아니오" only dismisses the dialog.
        builder.setPositiveButton("예") { dialog, which -> onExitConfirmed(dialog, which) }

        builder.setNegativeButton("아니오") { dialog, which -> onExitCancelled(dialog, which) }

        val dialog: AlertDialog = builder.create()
        dialog.show()
    }

    /**
     * Private getters over the ButterKnife fields; they are valid only after bind.
     */
    private val errorLayout: FrameLayout
        get() = this._ErrorLayout
    private val errorLoadingLayout: FrameLayout
        get() = this._ErrorLoadingLayout
    private val loadingImage: ImageView
        get() = this._LoadingImage
    private val loadingLayout: FrameLayout
        get() = this._LoadingLayout
    private val webView: WebView
        get() = this._WebView

    /**
     * Cancel and close both ask before exiting. Retry reloads, which reaches onPageStarted while
     * the error layer is still visible and so shows the error-loading overlay.
     */
    @OnClick(R.id.cancelButton, R.id.closeButton, R.id.retryButton)
    fun onClickView(view: View) {
        when(view.id) {
            R.id.cancelButton,
            R.id.closeButton -> {
                showExitDialog()
            }
            R.id.retryButton -> {
                webView.reload()
            }
        }
    }

    /**
     * QRWebViewActivity life cycle 시작
     * @param savedInstanceState
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // The order matters: the layout must exist before bind, and bind and the handler must be
        // ready before the loading animation, the bridge or the page use them.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player)
        ButterKnife.bind(this)
        application = this.getApplication() as DailyEngApplication
        mainHandler = MainHandler(this)


        // The loading overlay animates from the start; it stays up until the page posts
        // HIDE_LOADING_IMAGE, either through the bridge or on a successful finish.
        startLoadingAnimation()
        registerScreenReceiver()
        if (intent != null) {
            // The cast is to a nullable type, so a missing extra leaves qrObject null instead of
            // throwing.
            qrObject = intent.getSerializableExtra(QRObject::class.java.name) as QRObject?
            caller = intent.getStringExtra("activity_refer")

            Logger.debug("caller =>$caller")
        }
        if (qrObject != null) {
            initWebView()
            // The bridge is added after initWebView has enabled JavaScript and before the first
            // load, so the first page can already call "dailyeng".
            webView.addJavascriptInterface(JsBridge(jsBridge), "dailyeng")
            Logger.debug("qrObject=>" + qrObject!!.qrCode + "|" + qrObject!!.objectType +" | " + qrObject!!.menuId)
            // trim drops leading and trailing characters up to the space character. For example,
            // qrCode " A1 ", objectType "s" and menuId 3 give "?qrCode=A1&objectType=s&menuId=3".
            // A null qrCode or objectType throws at the force-unwrap.
            val requestUrl: String = URL_HOST_ENG_PLAY + "?qrCode=" + qrObject!!.qrCode!!.trim { it <= ' ' } + "&objectType=" + qrObject!!.objectType!!.trim { it <= ' ' } + "&menuId=" + qrObject!!.menuId
            Logger.debug("requestUrl =>$requestUrl")
            loadUrl(requestUrl)
        }
        webView.requestFocus()
        webView.settings.setLightTouchEnabled(true)
    }

    /**
     * 로딩 화면을 애니메이션으로 보여준다
     */
    private fun startLoadingAnimation () {
        // The loading image's background becomes the frame animation, and the same drawable is
        // kept so later messages can stop and restart it.
        loadingImage.setBackgroundResource(R.drawable.loading_anim)
        loadingFrameDrawable = loadingImage.background as AnimationDrawable
        loadingFrameDrawable.start()
    }

    /**
     * 스크린의 On/Off 이벤트를 받기 위한 BroadcastReceiver 등록
     */
    private fun registerScreenReceiver() {
        // Screen on and off broadcasts reach only receivers registered at runtime, so this is done
        // in code and undone in onDestroy.
        val filter = IntentFilter(Intent.ACTION_SCREEN_ON)
        filter.addAction(Intent.ACTION_SCREEN_OFF)

        registerReceiver(screenReceiver, filter)
    }
    /**
     * Initialized when the activity is constructed, so it exists before onCreate registers it even
     * though it is declared below.
     */
    private val screenReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == Intent.ACTION_SCREEN_OFF) {
                onScreenStateChanged(false)
            } else if (intent.action == Intent.ACTION_SCREEN_ON) {
                onScreenStateChanged(true)
            }
        }
    }

    /**
     * Screen Power off 일 경우 PAGE_LEAVE_USER_HINT 메시지를 보낸다.
     * @param isScreenOn
     */
    fun onScreenStateChanged(isScreenOn: Boolean) {
        Logger.debug("isScreenOn =>$isScreenOn")
        // Screen off posts PAGE_LEAVE_USER_HINT, which handleMessage only logs; screen on posts
        // nothing.
        if (!isScreenOn) {
            mainHandler.sendEmptyMessage(PAGE_LEAVE_USER_HINT)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the registration made in onCreate.
        unregisterReceiver(screenReceiver)
    }

    override fun onPause() {
        super.onPause()


        Logger.debug("")
        // Pause always pauses the audio, but resume is tied to onRestart, which runs only after
        // the activity was stopped. A pause with no stop, such as one caused by a window partly
        // covering it, is not followed by a resume here.
        mainHandler.sendEmptyMessage(PAUSE_AUDIO)
    }

    override fun onRestart() {
        super.onRestart()

        Logger.debug("")
        mainHandler.sendEmptyMessage(RESUME_AUDIO)
    }

    /**
     * Only logs; leaving the app by Home is handled through onPause.
     */
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()

        Logger.debug("")
    }


    /**
     * visible 이 true 이면 View.VISIBLE 상태로, 그렇지 않으면 View.GONE 상태로 셋팅함.
     * @param view - 대상 View
     * @param visible - View.VISIBLE 유무
     */
    private fun setViewVisible (view: View?, visible: Boolean) {
        // GONE instead of INVISIBLE, so a hidden layer takes no layout space; a null view throws
        // at the force-unwrap.
        view!!.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * WebView 초기 셋팅
     */
    private fun initWebView() {
        // Remote inspection of the page is switched on only when DebugConfig reports a debug
        // build.
        if (DebugConfig.isDebug()) {
            WebView.setWebContentsDebuggingEnabled(true)
        } else {
            WebView.setWebContentsDebuggingEnabled(false)
        }

        webView.settings.setAllowFileAccessFromFileURLs(false)
        webView.settings.setAllowUniversalAccessFromFileURLs(false)
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)

        // http 와 https 가 섞인 콘텐츠를 호환 모드로 허용한다.
        webView.settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE)

        // Fixed at 100 so the page's text keeps its own size whatever the system font scale is.
        webView.settings.setTextZoom(100)
        webView.settings.setDefaultTextEncodingName("UTF-8")
        webView.settings.setJavaScriptEnabled(true)
        // Serves a cached copy when one exists, even if it has expired, and uses the network only
        // otherwise.
        webView.settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK)
        webView.settings.setLoadsImagesAutomatically(true)
        // With overview mode, the wide viewport zooms out to fit the page width to the screen.
        webView.settings.setUseWideViewPort(true)
        webView.settings.setLoadWithOverviewMode(true)
        webView.settings.setBuiltInZoomControls(false)
        webView.settings.setDisplayZoomControls(false)

        //  앱 식별자를 넣어주어야함
        var userAgentString: String = webView.settings.getUserAgentString() + BROWSER_TYPE
        // initWebView runs once per onCreate, so the marker is appended to the agent only once.
        webView.settings.setUserAgentString(userAgentString)

        //  WebView 클라이언트 셋팅
        webView.setWebViewClient(WebPageClient(webViewListener))
        // Both the page client and the chrome handler are given webViewListener, which is how page
        // start and finish reach this activity.
        webView.setWebChromeClient(WebChromeHandler(this, webView, webViewListener))
        webView.setVerticalScrollBarEnabled(false)
        webView.settings.setAllowContentAccess(true)
        webView.settings.setAllowFileAccess(true)
        // Points the WebView database path at the app-private "databases" directory.
        val appCachePath = webView.context.getDir("databases", Context.MODE_PRIVATE).path
        webView.settings.setDatabaseEnabled(true)
        webView.settings.setDatabasePath(appCachePath)
        webView.settings.setDomStorageEnabled(true)
        webView.settings.setJavaScriptCanOpenWindowsAutomatically(true)
        webView.settings.setSupportMultipleWindows(true)
        // Needed because PLAY_AUDIO starts playback from handleMessage after the load, with no
        // user tap.
        webView.settings.setMediaPlaybackRequiresUserGesture(false)
    }

    /**
     * Audio Play 를 종료한다.
     */
    fun stopAudio () {
        // Each of these audio methods calls a same-named global function that the loaded page is
        // expected to define.
        Logger.debug("")
        executeJavascript("stopAudio();")
    }

    /**
     * Audio 재생을 멈춘다.
     */
    fun pauseAudio () {
        Logger.debug("")
        executeJavascript("pauseAudio();")
    }

    /**
     * Audio 재생을 시작한다.
     */
    fun playAudio () {
        Logger.debug("")
        executeJavascript("playAudio();")
    }

    /**
     * Audio 재생을 재개한다.
     */
    fun resumeAudio () {
        Logger.debug("")
        executeJavascript("resumeAudio();")
    }

    /**
     * super.finish does not end the activity on the spot, so the WebView is still present when the
     * STOP_AUDIO message posted here is handled.
     */
    override fun finish() {
        super.finish()

        webView.stopLoading()
        getMainHandler().sendEmptyMessage(STOP_AUDIO)
        overridePendingTransition(R.anim.anim_slide_from_left,R.anim.anim_slide_from_left_out)
    }

    fun loadUrl (url: String?) {
        Logger.debug("url =>" + url)
        // The same marker goes in the "browser_type" header. A load still in progress is stopped
        // before the new one starts, and a null url throws at the force-unwrap.
        var header: HashMap<String, String> = HashMap<String, String>()
        header.put("browser_type", BROWSER_TYPE)
        if (isPageLoading()) {
            webView.stopLoading()
        }
        webView.loadUrl(url!!, header)
    }
    /**
     * Runs every message code posted by the bridge, the page listener, the lifecycle methods and
     * the screen receiver; unknown codes are ignored.
     */
    override fun handleMessage(msg: Message) {
        when (msg.what) {
            SHOW_LOADING_IMAGE -> {
                Logger.debug("SHOW_LOADING_IMAGE SHOW_LOADING_IMAGE")
                // Restarts the animation, shows the loading layer and hides the error page. The
                // touch listener is set again on each show and replaces the previous one;
                // loadingLayer has the same id as the bound loadingLayout.
                loadingFrameDrawable.start()
                setViewVisible(loadingLayout, true)
                setViewVisible(errorLayout, false)
                // loading layer 가 터치되지 않도록 함.
                val loadingLayer = findViewById<View>(R.id.loadingLayer)!!
                loadingLayer.setOnTouchListener { v, event ->
                    onLoadingTouched(
                            v,
                            event
                    )
                }
            }
            HIDE_LOADING_IMAGE -> {
                Logger.debug("HIDE_LOADING_IMAGE HIDE_LOADING_IMAGE")
                loadingFrameDrawable.stop()
                setViewVisible(loadingLayout, false)
            }
            // Error and loading overlays are never left up together by this message: loading is
            // hidden first.
            SHOW_ERROR_PAGE -> {
                Logger.debug("SHOW_ERROR_PAGE SHOW_ERROR_PAGE")
                setViewVisible(loadingLayout, false)
                setViewVisible(errorLayout, true)
            }
            SHOW_ERROR_LOADING_IMAGE -> {
                Logger.debug("SHOW_ERROR_LOADING_IMAGE SHOW_ERROR_LOADING_IMAGE")
                setViewVisible(errorLoadingLayout, true)
            }
            HIDE_ERROR_LOADING_IMAGE -> {
                Logger.debug("HIDE_ERROR_LOADING_IMAGE HIDE_ERROR_LOADING_IMAGE")
                setViewVisible(errorLoadingLayout, false)
            }
            // Only logged; nothing further happens when the screen turns off.
            PAGE_LEAVE_USER_HINT -> {
                Logger.debug("PAGE_LEAVE_USER_HINT PAGE_LEAVE_USER_HINT")
            }
            PLAY_AUDIO -> {
                Logger.debug("PLAY_AUDIO PLAY_AUDIO")
                playAudio()
            }
            STOP_AUDIO -> {
                Logger.debug("STOP_AUDIO STOP_AUDIO")
                stopAudio()
            }
            PAUSE_AUDIO -> {
                Logger.debug("PAUSE_AUDIO PAUSE_AUDIO")
                pauseAudio()
            }
            RESUME_AUDIO -> {
                Logger.debug("RESUME_AUDIO RESUME_AUDIO")
                resumeAudio()
            }
            // Level and step from the bridge are forwarded to WebViewActivity, and finish then
            // posts STOP_AUDIO.
            OPEN_STEP -> {
                val level = msg.arg1
                val step = msg.obj as String
                Logger.debug("level is =>$level")
                Logger.debug("step is =>$step")
                val intent = Intent(this@QRWebViewActivity, WebViewActivity::class.java)
                intent.putExtra("level", level)
                intent.putExtra("step", step)
                // WebViewActivity waits for the step as its result; opened from the scanner,
                // this screen opens the step itself.
                if (callingActivity != null) setResult(Activity.RESULT_OK, intent) else startActivity(intent)
                overridePendingTransition(R.anim.anim_slide_from_left, R.anim.anim_slide_from_left_out)
                finish()
            }
            CLOSE_PLAY_WEBVIEW -> {
                Logger.debug("CLOSE_PLAY_WEBVIEW CLOSE_PLAY_WEBVIEW")
                // Closing and a delayed back key both use the normal back path, so audio stops and
                // the same transition applies.
                onBackPressed()
            }
            BACK_KEY_PRESSED -> {
                onBackPressed()
            }
            else -> {
            }
        }
    }

    /**
     * Acts only on RESULT_OK for REQUEST_CODE_SCAN with data. Types "s" and "c" reload this
     * WebView; for example, type "c", qrCode "B2" and menuId "7" load
     * "?qrCode=B2&objectType=c&menuId=7". Other types are ignored, and level, url and step are
     * only logged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger.debug("onActivityResult :$requestCode  $resultCode  $data")

        when (resultCode) {
            Activity.RESULT_OK -> when (requestCode) {
                REQUEST_CODE_SCAN -> {
                    if (data != null) {
                        var level = data.getIntExtra("level", 0)
                        var objectType = data.getStringExtra("type")
                        var qrCode = data.getStringExtra("qrCode")
                        var url = data.getStringExtra("url")
                        var step = data.getStringExtra("step")
                        var menuId = data.getStringExtra("menuId")

                        Logger.debug("type :" + objectType + " qrCode :" + qrCode + " step :" + step + "  menuId " + menuId + "  url :" + url)
                        Logger.verbose("caller =>" + caller)
                        when (objectType) {
                            "s", "c" -> {
                                val requestUrl: String = URL_HOST_ENG_PLAY + "?qrCode=" + qrCode!!.trim { it <= ' ' } + "&objectType=" + objectType + "&menuId=" + menuId
                                Logger.debug("requestUrl =>$requestUrl")
                                loadUrl(requestUrl)

                            }
                            else -> {
                            }
                        }
                    }
                }
                else -> {
                    Logger.debug("ELSE!!!!!!!")
                }
            }
            else -> {
                Logger.debug("ELSE!!!!!!!")
            }
        }// ACTIVITY RESULT_OK
    }

    /**
     * Back Key Handler
     */
    override fun onBackPressed() {
        // Stops audio, then runs the default back handling and applies the left-slide transition.
        Logger.debug("caller  =>" + caller)
        getMainHandler().sendEmptyMessage(STOP_AUDIO)
        super.onBackPressed()
        overridePendingTransition(R.anim.anim_slide_from_left,R.anim.anim_slide_from_left_out)
    }
}
