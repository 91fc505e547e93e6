/*
 * Shows a continuous barcode scanner with a floating menu of level buttons. Each newly decoded
 * text is beeped, and its "qr=" value is checked by a Volley GET request. The JSON reply's "type"
 * then opens the next screen or returns a result to the caller, and any unusable scan is shown as
 * a toast. referrer is read from the "activity_refer" extra in onCreate; it decides whether a scan
 * hands back a result and whether back asks to exit the app. The main button toggles menuOpen and
 * animates four level buttons out or back; releasing one opens WebViewActivity if the application
 * lists that level as served.
 */
package kr.co.cytavo.daily.english.es.activity

import android.animation.ObjectAnimator
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.MotionEvent
import android.view.View
import android.widget.Toast

import butterknife.BindView
import butterknife.BindViews
import butterknife.ButterKnife

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.zxing.BarcodeFormat
import com.google.zxing.ResultPoint
import com.google.zxing.client.android.BeepManager
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.journeyapps.barcodescanner.DefaultDecoderFactory

import java.util.Arrays

import kr.co.cytavo.daily.english.es.DailyEngApplication
import kr.co.cytavo.daily.english.es.R
import kr.co.cytavo.daily.english.es.`object`.QRObject

import org.json.JSONException
import org.json.JSONObject

import logging.Logger

/**
 * @description : QR 코드를 이용하기 위한 화면 입니다.
 */
class ContinuousCaptureActivity : Activity(), View.OnTouchListener {

    /**
     * Bound by ButterKnife.bind in onCreate, so it must not be touched before that call; onPause
     * and onResume pause and resume its camera.
     */
    @BindView(R.id.barcode_scanner)
    lateinit var _BarcodeScannerView: DecoratedBarcodeView

    /**
     * Created in onCreate and dereferenced with !! in scanCallback, so it must exist before the
     * scanner is resumed in onResume.
     */
    var beepManager: BeepManager? = null

    /**
     * Text of the last handled scan. Repeated decodes of the same code are ignored until onResume
     * clears it, so returning to this screen lets the same code be scanned again.
     */
    var lastQrCode: String? = null

    /**
     * Index order follows the id order here: index 0 is btn_01 through index 3 as btn_04, which
     * onTouch, expandLevelButtons and collapseLevelButtons rely on.
     */
    @BindViews(R.id.btn_01, R.id.btn_02, R.id.btn_03, R.id.btn_04)
    lateinit var _LevelFloatingButtonList: List<@JvmSuppressWildcards FloatingActionButton>

    @BindView(R.id.img_btn)
    lateinit var _MainFloatingButton: FloatingActionButton

    /**
     * Fetched in onCreate and used with !! in onTouch.
     */
    var vibrator: Vibrator? = null

    /**
     * Simple class name of the screen that opened this one, taken from the "activity_refer" extra;
     * null when the extra is absent.
     */
    var referrer: String? = null

    /**
     * True while the level buttons are spread out; only onTouch flips it.
     */
    var menuOpen: Boolean = false

    /** 종료 확인 대화창  */
    var dialog: AlertDialog? = null

    /**
     * Set in onCreate before any other member uses it.
     */
    lateinit var dailyEngApplication: DailyEngApplication

    // Event
    val scanCallback = object: BarcodeCallback {
        // Handles only non-null text that differs from lastQrCode. It stores the text first, so
        // later decodes of the same code stop here, then beeps and starts validation.
        override fun barcodeResult(result: BarcodeResult) {
            if (result.text != null && result.text != lastQrCode) {
                lastQrCode = result.text

                beepManager!!.playBeepSoundAndVibrate()
                try {
                    // Waits 100 ms after the beep and vibration before starting the check; an
                    // interrupt only prints the stack trace and the check still runs.
                    Thread.sleep(100)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
                checkValidScannedUrl(lastQrCode)
            }
        }

        // Candidate points are not used.
        override fun possibleResultPoints(resultPoints: MutableList<ResultPoint>) {
        }
    }

    /**
     * Validates a scanned URL and acts on the server's reply. A null argument throws at the !! and
     * falls into the outer catch, which only logs, so no toast appears in that case.
     */
    fun checkValidScannedUrl(recheckUrl: String?) {
        Logger.debug("checkValidScannedUrl =>$recheckUrl")
        try {
            val strings = recheckUrl!!.split("qr=".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

            if (strings.size > 1) {
                // Only the second piece is used: "a?qr=1&qr=2" splits into ["a?", "1&", "2"],
                // giving "1&".
                val qrCode = strings[1]

                Logger.debug("splited qrCode =>$qrCode")

                val url = "https://api.example//getValid?qr=" + qrCode
                Logger.debug("check Valid =>$url")
                // Creates a new request queue for each validated scan; the listeners below run
                // later, after this method has returned.
                val requestQueue = Volley.newRequestQueue(this@ContinuousCaptureActivity)
                requestQueue.add(
                        JsonObjectRequest(Request.Method.GET,
                                url,
                                null,
                                Response.Listener<JSONObject> { response ->

                                    Logger.debug("response =>$response")
                                    Logger.error("reffer =>$referrer")

                                    // getString and getInt throw JSONException when a key is
                                    // missing. The catch below then shows the scanned text, as for
                                    // an unknown code.
                                    try {
                                        // All five keys must be present. The branch below is
                                        // chosen by type: "t", "s" or "c".
                                        val type = response.getString("type")
                                        val key = response.getString("qr_code")
                                        val level = response.getInt("book_level")
                                        val step = response.getString("step")
                                        val menuId = response.getString("menu_id")

                                        Logger.debug("level =>$level")

                                        val intent = Intent()
                                        intent.putExtra("type", type)
                                        intent.putExtra("qrCode", key)
                                        intent.putExtra("level", level)
                                        intent.putExtra("step", step)
                                        intent.putExtra("menuId", menuId)
                                        // The full scanned text goes along as "url" for the next
                                        // screen.
                                        intent.putExtra("url", recheckUrl)

                                        if (type != null) {
                                            if ("t" == type) {
                                                // Type "t" opens the level web view with the reply's
                                                // level and step.
                                                intent.setClass(this@ContinuousCaptureActivity, WebViewActivity::class.java)
                                                intent.putExtra("level", level)
                                                intent.putExtra("step", step)

                                                startActivity(intent)
                                            } else if ("s" == type || "c" == type) {
                                                // When the scanner was opened from
                                                // QRWebViewActivity, the scanned url is passed back
                                                // with the QRObject as its result. Otherwise
                                                // "activity_refer" is set so the next screen knows
                                                // it came from here.
                                                if (referrer != null
                                                        && referrer == QRWebViewActivity.ActivityReferrer::class.java.simpleName) {
                                                    intent.setClass(this@ContinuousCaptureActivity, QRWebViewActivity::class.java)
                                                    var qrObject = QRObject(key, type, menuId)
                                                    intent.putExtra(QRObject::class.java.name, qrObject)
                                                    intent.putExtra("url", recheckUrl)

                                                    // Hands the intent back to the opener as RESULT_OK
                                                    // and closes the scanner instead of starting a new
                                                    // screen.
                                                    setResult(Activity.RESULT_OK, intent)
                                                    finish()
                                                } else {
                                                    intent.setClass(this@ContinuousCaptureActivity, QRWebViewActivity::class.java)
                                                    // Marks this screen as the referrer, so
                                                    // QRWebViewActivity can tell how it was reached.
                                                    intent.putExtra("activity_refer", ContinuousCaptureActivity::class.java.simpleName)
                                                    var qrObject = QRObject(key, type, menuId)
                                                    intent.putExtra(QRObject::class.java.name, qrObject)

                                                    startActivity(intent)
                                                }
                                            }

                                            // Runs for every non-null type, including types other
                                            // than "t", "s" and "c" that start nothing.
                                            overridePendingTransition(R.anim.anim_slide_from_right,
                                                    R.anim.anim_slide_from_right_out)
                                        } else {
                                            showScannedToast(recheckUrl)
                                        }
                                    } catch (e: JSONException) {
                                        e.printStackTrace()
                                        showScannedToast(recheckUrl)
                                    }
                                },
                                Response.ErrorListener { error ->
                                    showScannedToast(recheckUrl)
                                }
                        )
                )
            } else {
                // Text without a usable "qr=" part is shown as scanned, and no request is made.
                showScannedToast(recheckUrl)
            }
        } catch (e: Exception) {
            // Reached for failures while building or queueing the request, such as a null
            // argument; the user sees nothing.
            Logger.error("This is wrong qrCode")
            e.printStackTrace()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * From SplashActivity or WebViewActivity, back asks whether to exit the app. From any other
     * referrer, including none, it closes this screen with a slide-to-left animation.
     */
    override fun onBackPressed() {
        Logger.debug("ContinuousCaptureActivity.class.getName() =>" + ContinuousCaptureActivity::class.java.simpleName)
        Logger.debug("caller =>$referrer")

        if (referrer != null && referrer == SplashActivity::class.java.simpleName) {
            // 종료 대화창 요청
            showExitConfirmDialog()
        } else if (referrer != null && referrer == WebViewActivity::class.java.simpleName) {
            // 종료 대화창 요청
            showExitConfirmDialog()
        } else {
            super.onBackPressed()
            overridePendingTransition(R.anim.anim_slide_from_left, R.anim.anim_slide_from_left_out)
        }
        Logger.debug("dailyEngApplication.getLastActivityName() =>" + dailyEngApplication.getLastActivityName())
    }

    /**
     * Order matters: views are bound before listeners and the scanner are set up, and
     * decodeContinuous only registers the callback, with the camera starting when onResume resumes
     * the view.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_continuous_capture)
        ButterKnife.bind(this)

        dailyEngApplication = application as DailyEngApplication

        // Records this screen in the application's activity list; the exit dialog's '예' button
        // removes it again.
        dailyEngApplication.addActivity(ContinuousCaptureActivity::class.java.simpleName)
        Logger.debug("dailyEngApplication.containsServiceLevel(\"1\") =>"
                + dailyEngApplication.containsServiceLevel("1"))

        registerTouchListeners()
        vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // The decoder accepts QR codes and Code 39 barcodes; any other format is not reported to
        // scanCallback.
        val formats = Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_39)

        _BarcodeScannerView.barcodeView.setDecoderFactory(DefaultDecoderFactory(formats))
        _BarcodeScannerView.initializeFromIntent(intent)
        _BarcodeScannerView.decodeContinuous(scanCallback)

        beepManager = BeepManager(this)

        if (intent != null) {
            try {
                // getStringExtra returns null when the extra is missing, leaving referrer null.
                referrer = intent.getStringExtra("activity_refer")
                Logger.debug("caller =>$referrer")
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }

        }
    }

    public override fun onDestroy() {
        super.onDestroy()
        Logger.debug("")
    }

    override fun onPause() {
        super.onPause()
        _BarcodeScannerView.pause()
    }

    override fun onResume() {
        super.onResume()

        // Clearing the last code lets a code scanned before leaving be handled again.
        lastQrCode = null
        _BarcodeScannerView.resume()
    }

    /**
     * Returns true for every view, so each touch is consumed here, and all actions run from raw
     * touch events.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (v.id) {
            R.id.img_btn -> {
                // The main button vibrates on every touch event it receives, not only on press: 1
                // ms at amplitude 30 from API 26 (Android 8.0), or a plain 1 ms vibration below
                // that.
                if (Build.VERSION.SDK_INT >= 26) {
                    vibrator!!.vibrate(VibrationEffect.createOneShot(1, 30))
                } else {
                    vibrator!!.vibrate(1)
                }

                // Only the press toggles the menu, so one tap opens it and the next tap closes it.
                if (event.action == MotionEvent.ACTION_DOWN) {
                    if (!menuOpen) {
                        menuOpen = true
                        expandLevelButtons()
                    } else {
                        menuOpen = false
                        collapseLevelButtons()
                    }
                }
            }

            R.id.btn_01 -> {
                Logger.debug("btn_01")

                // Each level button shows its "_on" image while pressed, then restores its normal
                // image and opens its level on release.
                if (event.action == MotionEvent.ACTION_DOWN) {
                    _LevelFloatingButtonList[0].setImageResource(R.drawable.btn_01_on)
                } else if (event.action == MotionEvent.ACTION_UP) {
                    _LevelFloatingButtonList[0].setImageResource(R.drawable.btn_01)

                    openLevel(1)
                }
            }

            R.id.btn_02 -> {
                Logger.debug("btn_02")

                if (event.action == MotionEvent.ACTION_DOWN) {
                    _LevelFloatingButtonList[1].setImageResource(R.drawable.btn_02_on)
                } else if (event.action == MotionEvent.ACTION_UP) {
                    _LevelFloatingButtonList[1].setImageResource(R.drawable.btn_02)

                    openLevel(2)
                }
            }

            R.id.btn_03 -> {
                Logger.debug("btn_03")

                if (event.action == MotionEvent.ACTION_DOWN) {
                    _LevelFloatingButtonList[2].setImageResource(R.drawable.btn_03_on)
                } else if (event.action == MotionEvent.ACTION_UP) {
                    _LevelFloatingButtonList[2].setImageResource(R.drawable.btn_03)

                    openLevel(3)
                }
            }

            R.id.btn_04 -> {
                Logger.debug("btn_04")

                if (event.action == MotionEvent.ACTION_DOWN) {
                    _LevelFloatingButtonList[3].setImageResource(R.drawable.btn_04_on)
                } else if (event.action == MotionEvent.ACTION_UP) {
                    _LevelFloatingButtonList[3].setImageResource(R.drawable.btn_04)

                    openLevel(4)
                }
            }
        }
        return true
    }

    /**
     * Animates all four level buttons back to zero translation, stacking them under the main
     * button, and restores its level icon.
     */
    fun collapseLevelButtons() {
        _MainFloatingButton.setImageResource(R.drawable.btn_level)

        ObjectAnimator.ofFloat(_LevelFloatingButtonList[0], "translationX", 0f).start()
        ObjectAnimator.ofFloat(_LevelFloatingButtonList[1], "translationX", 0f).start()
        ObjectAnimator.ofFloat(_LevelFloatingButtonList[1], "translationY", 0f).start()
        ObjectAnimator.ofFloat(_LevelFloatingButtonList[2], "translationX", 0f).start()
        ObjectAnimator.ofFloat(_LevelFloatingButtonList[2], "translationY", 0f).start()
        ObjectAnimator.ofFloat(_LevelFloatingButtonList[3], "translationY", 0f).start()
    }

    /**
     * This method to show message dialog
     * @param message - message
     */
    fun showMessageDialog(message: String) {
        // Builds a dialog that back cannot dismiss but does not show it; callers add buttons and
        // call show.
        dialog = AlertDialog.Builder(
                this /* - context */).create()
        dialog?.setCancelable(false) // 백버튼으로 창이 닫히지 않도록 설정

        // 대화창 메시지
        dialog?.setMessage(message)
    }

    /**
     * dismiss dialog
     */
    fun dismissDialog() {
        // Dismisses only a dialog that is showing, then always drops the reference, so the next
        // showMessageDialog starts fresh.
        if (dialog != null && dialog!!.isShowing) {
            dialog!!.dismiss()
        }
        dialog = null
    }

    /**
     * 버튼에 대한 이벤트 설정.
     */
    fun registerTouchListeners() {
        _MainFloatingButton.setOnTouchListener(this@ContinuousCaptureActivity)

        for (floatingButton in _LevelFloatingButtonList) {
            floatingButton.setOnTouchListener(this@ContinuousCaptureActivity)
        }
    }

    /**
     * This method to show confirm dialog for exit application
     */
    fun showExitConfirmDialog() {
        // Closes any earlier dialog first, so only one exit dialog exists at a time.
        dismissDialog()

        // 어플 종료 메시지
        val message = getString(R.string.dialog_ask_confirm_exit)
        showMessageDialog(message)

        // '예' 버튼에 대한 이벤트 정의
        dialog?.setButton(DialogInterface.BUTTON_POSITIVE, "예",
                DialogInterface.OnClickListener { dialog, which ->
                    dailyEngApplication.removeActivity(ContinuousCaptureActivity::class.java.simpleName)

                    // Removes this screen from the application's list before finishing this
                    // activity and those below it in the task.
                    finishAffinity() // 자신을 포함한 상위 Activity 종료
                })

        // '아니오' 버튼에 대한 이벤트 정의
        dialog?.setButton(DialogInterface.BUTTON_NEGATIVE, "아니오",
                DialogInterface.OnClickListener { _, _ ->
                    // 대화창 닫기
                    dialog!!.dismiss()
                })

        // 대화창 보이기
        dialog?.show()
    }

    /**
     * Fans the four buttons out in pixels: button 0 goes to x -450; button 1 to (-340, -200);
     * button 2 to (-190, -350); button 3 to y -450. This forms an arc up and to the left, and the
     * main button shows its close icon.
     */
    fun expandLevelButtons() {
        _MainFloatingButton.setImageResource(R.drawable.btn_level_x)
        ObjectAnimator.ofFloat(_LevelFloatingButtonList[0], "translationX", -250f * 1.8f).start()
        ObjectAnimator.ofFloat(_LevelFloatingButtonList[1], "translationX", -250f * 1.36f).start()
        ObjectAnimator.ofFloat(_LevelFloatingButtonList[1], "translationY", -200f).start()
        ObjectAnimator.ofFloat(_LevelFloatingButtonList[2], "translationX", -250f * 0.76f).start()
        ObjectAnimator.ofFloat(_LevelFloatingButtonList[2], "translationY", -250f * 1.4f).start()
        ObjectAnimator.ofFloat(_LevelFloatingButtonList[3], "translationY", -250f * 1.8f).start()
    }

    /**
     * Shows the raw scanned text, or "null", for codes that could not be resolved.
     */
    fun showScannedToast(url: String?) {
        Toast.makeText(this, "scanned qr =>$url", Toast.LENGTH_SHORT).show()
    }

    fun openLevel(level: Int) {
        Logger.debug("caller =>$referrer")

        Logger.debug("level =>$level")

        // The level is checked as a string, so level 3 is looked up as "3"; a level not served
        // gets a toast and no screen.
        if (dailyEngApplication.containsServiceLevel(level.toString())) { // 서비스 가능한 Level 체크
            openWebView(level)
        } else {
            Toast.makeText(this@ContinuousCaptureActivity, "준비 중 입니다", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Opens the level web view with only the level number, unlike scan results, which also pass
     * step and QR data.
     */
    fun openWebView(level: Int) {
        val intent = Intent(this, WebViewActivity::class.java)
        intent.putExtra("level", level)
        startActivity(intent)

        overridePendingTransition(R.anim.anim_slide_from_right, R.anim.anim_slide_from_right_out)
    }
}
