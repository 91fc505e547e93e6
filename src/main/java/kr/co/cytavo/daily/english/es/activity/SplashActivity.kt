/*
 * Runs the splash screen's startup checks and then opens ContinuousCaptureActivity. onCreate
 * starts a Volley request for the service levels right away. It then shows a permission info layer
 * or checks the camera permission. A granted permission leads to a network check, then a Firebase
 * Realtime Database read of "version/<code>". The `lastest` flag on that node decides between
 * polling the application for service level "1" and showing an update dialog. Delays and failures
 * are sent as message codes through mainHandler and handled in handleMessage, where error outcomes
 * end in dialogs that finish the activity.
 */
package kr.co.cytavo.daily.english.es.activity

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.provider.Settings
import android.widget.LinearLayout
import base.BaseActivity
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import callback.HandlerCallback
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonArrayRequest
import com.android.volley.toolbox.Volley
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseException
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import app.device.AppInfoHelper
import handler.MainHandler
import kr.co.cytavo.daily.english.es.DailyEngApplication
import kr.co.cytavo.daily.english.es.R
import kr.co.cytavo.daily.english.es.`object`.Version
import logging.Logger
import org.json.JSONArray
import permission.PermissionManager

class SplashActivity : BaseActivity(), HandlerCallback {
    /**
     * Set by loadVersion and kept so the version listener can detach itself after a successful
     * read.
     */
    private var databaseReference: DatabaseReference? = null
    private lateinit var mainHandler : MainHandler
    private lateinit var permissionList: ArrayList<String>
    /**
     * Set when the permission error dialog sends the user to app settings; onResume clears it and
     * re-runs checkPermissions once on return.
     */
    private var returnFromSettings = false
    /**
     * Counts delayed retries in checkServiceReady: values 0, 1 and 2 allow another retry, so level
     * "1" is checked at most four times, about 15 s apart in total, before the network error.
     */
    private var retryCount = 0
    @BindView(R.id.permissionLayer)
    lateinit var _PermissionLayout: LinearLayout

    /**
     * 버전체크 리스너
     */
    private val versionListener = object : ValueEventListener {
        // A missing node or a snapshot that cannot be mapped to Version both end in
        // HANDLER_APP_SCHEME_ERROR, and the listener stays attached in those cases.
        override fun onDataChange(dataSnapshot: DataSnapshot) {
            Logger.i("snapshot.exists() : " + dataSnapshot.exists())

            if (dataSnapshot.exists()) {
                val version: Version
                try {
                    version = dataSnapshot.getValue(Version::class.java)!!
                    Logger.i("version Code : " + version.code + ", isLastest : " + version.lastest)
                } catch (e: DatabaseException) {
                    Logger.i("e : " + e.message)
                    mainHandler.sendEmptyMessage(HANDLER_APP_SCHEME_ERROR)
                    return
                }

                // The listener is removed before going offline so later changes to the node cause
                // no second onVersionResult; loadVersion calls goOnline again before any new read.
                databaseReference?.removeEventListener(this)
                FirebaseDatabase.getInstance().goOffline()
                onVersionResult(version.lastest)

            } else {
                mainHandler.sendEmptyMessage(HANDLER_APP_SCHEME_ERROR)
            }

        }

        // A cancelled read is reported as a loading error, like a missing node.
        override fun onCancelled(databaseError: DatabaseError) {
            mainHandler.sendEmptyMessage(HANDLER_APP_SCHEME_ERROR)
        }
    }

    fun checkPermissions() {
        // If any listed permission is denied, the whole list is requested and the chain resumes in
        // onRequestPermissionsResult.
        var deniedPermission = PermissionManager.getInstance(this@SplashActivity).getDeniedPermissions(this.permissionList)
        if (deniedPermission.size > 0) {
            Logger.w("")
            PermissionManager.getInstance(this@SplashActivity).requestPermissions(this.permissionList, REQUEST_PERMISSION_CODE)
        } else {
            checkNetwork()
        }
    }

    fun checkNetwork() {
        if(!AppInfoHelper.isNetworkAvailable(this@SplashActivity))
            // Offline shows the error dialog after a 500 ms delay instead of continuing.
            this.mainHandler.sendEmptyMessageDelayed(HANDLER_NETWORK_ERROR, 500)
        else
            this.loadVersion()
    }

    fun loadVersion() {
        Logger.i("")
        val versionInfo = AppInfoHelper.getVersionInfo(this@SplashActivity)!!
        FirebaseDatabase.getInstance().goOnline()
        // The app's version code is the child key, e.g. code 12 reads "version/12".
        val referenceUrl = "version/" + versionInfo.code
        Logger.i("referenceUrl : $referenceUrl")
        databaseReference = FirebaseDatabase.getInstance().getReference(referenceUrl)
        Logger.i("databaseReference => $databaseReference"  )
        // With keepSynced(false) this location is not held in the local sync cache between reads.
        databaseReference!!.keepSynced(false)
        databaseReference!!.addValueEventListener(versionListener)
    }

    fun loadServiceLevels() {
        // Runs from onCreate in parallel with the permission and version chain, so levels may
        // arrive after checkServiceReady first runs; the retries there cover that race.
        val serviceCheck: String = "https://service.example/getLevelList"
        Logger.d("checkServiceLevel!!!!!!!!!!!!! =>$serviceCheck")
        val queue = Volley.newRequestQueue(this)
        val levelListRequest: Request<JSONArray> = JsonArrayRequest(Request.Method.GET,
            serviceCheck, null,
            Response.Listener { response ->
                Logger.d("response.length() :" + response.length() + " response =>" + response)
                // Each object whose trimmed is_service equals "Y" registers its trimmed book_level.
                for (i in 0 until response.length()) {
                    val json = response.getJSONObject(i)
                    Logger.d("json =>$json")
                    val isService = json.getString("is_service")
                    if (isService.trim() == "Y") {
                        val bookLevel = json.getString("book_level")
                        Logger.d("isService =>" + isService + " book_level =>" + bookLevel.trim())
                        (this.application as DailyEngApplication).addServiceLevel(bookLevel.trim())
                    }
                }

            },
            Response.ErrorListener { error ->
                Logger.d("checkValid error $error")
                mainHandler.sendEmptyMessage(HANDLER_APP_SCHEME_ERROR)
            })
        // Each attempt times out after 5000 ms, with one retry and a backoff multiplier of 1.
        levelListRequest.setRetryPolicy(DefaultRetryPolicy(5000, 1, 1f))
        queue.add(levelListRequest)
    }

    fun checkServiceReady() {
        Logger.d("checkServiceReady!!!!!!")
        // Only level "1" gates entry; other registered levels do not affect this check.
        if ((this.application as DailyEngApplication).containsServiceLevel("1")) {
            this.mainHandler.sendEmptyMessageDelayed(HANDLER_START_CAPTURE, 500)
        } else {
            if (retryCount <= 2) {
                retryCount++
                this.mainHandler.sendEmptyMessageDelayed(HANDLER_SERVICE_CHECK_RETRY, 5000)
            } else {
                this.mainHandler.sendEmptyMessage(HANDLER_NETWORK_ERROR)
            }
        }
    }

    /**
     * Maps each message code from the companion object to its action; unknown codes are ignored.
     */
    override fun handleMessage(msg: Message) {
        when (msg.what) {
            HANDLER_NETWORK_ERROR ->
                showErrorDialog(this@SplashActivity.getString(R.string.alert_error_device_offline))
            HANDLER_APP_SCHEME_ERROR ->
                showErrorDialog(this@SplashActivity.getString(R.string.alert_error_version_loading_timeout_splash))
            HANDLER_START_CAPTURE ->
                startCaptureActivity()
            HANDLER_UPDATE_VERSION->
                showUpdateDialog()
            HANDLER_SERVICE_CHECK_RETRY ->
                checkServiceReady()
        }
    }

    /**
     * true continues to the service-level check, false routes to the update dialog through
     * mainHandler.
     */
    fun onVersionResult(result: Boolean){
        if(result)
            checkServiceReady()
        else
            this.mainHandler.sendEmptyMessage(HANDLER_UPDATE_VERSION)

    }

    /**
     * Camera is the only permission checked and requested.
     */
    fun initPermissionList() {
        this.permissionList = ArrayList()
        this.permissionList.add(Manifest.permission.CAMERA)
    }

    override fun finish() {
        super.finish()
    }

    fun showErrorDialog(message: String) {
        dismissAlertDialog()
        setAlertMessage(message)
        val alertDialog = createAlertDialog()
        if (alertDialog != null) {
            // The confirm button finishes the activity, so every error dialog ends the splash.
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "확인", DialogInterface.OnClickListener { bdialog, which -> finish() })
            alertDialog.show()
        }
    }

    fun showPermissionErrorDialog() {
        dismissAlertDialog()
        setAlertMessage(resources.getString(R.string.dialog_permission_error))
        val alertDialog = createAlertDialog()
        if (alertDialog != null) {
            // The flag is set before opening the app's details settings so onResume re-checks
            // permissions when the user comes back.
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "권한설정하기", DialogInterface.OnClickListener { bdialog, which ->
                returnFromSettings = true
                var intent: Intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                this.startActivity(intent)
            })
            // Declining ends the app flow instead of asking again.
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "종료") { dialog, which ->
                dialog.dismiss()
                finish()
            }
            alertDialog.show()
        }
    }
    fun showUpdateDialog() {
        dismissAlertDialog()
        setAlertMessage(getString(R.string.alert_guide_lastest_version))
        val dialog = createAlertDialog()
        if (dialog != null) {
            dialog.apply {
                setButton(DialogInterface.BUTTON_POSITIVE, "업데이트", DialogInterface.OnClickListener { bdialog, i ->
                    try {
                        // Opens the store app through the market scheme and falls back to the web
                        // store page when no activity handles it; either way the activity finishes
                        // after.
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)))
                    } catch (e: android.content.ActivityNotFoundException) {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)))
                        e.printStackTrace()
                    }
                    finish()
                })
                setButton(DialogInterface.BUTTON_NEGATIVE, "종료", DialogInterface.OnClickListener { d,i-> d.dismiss() })
                // Any dismissal, including the negative button's d.dismiss(), finishes the
                // activity.
                setOnDismissListener { dialog -> finish() }
                show()
            }
        }
    }



    /**
     * Back presses are only logged, so back does not leave the splash while checks run.
     */
    override fun onBackPressed() {
        Logger.d("ignore backpressed!!!!!!!!! ")
    }

    fun startCaptureActivity() {
        Logger.d("startAcitvity!!!!!!!!!!!!!!!!!!!!!!")
        val intent = Intent(this, ContinuousCaptureActivity::class.java)
        // activity_refer carries the simple class name "SplashActivity" to the next screen.
        intent.putExtra("activity_refer", SplashActivity::class.simpleName)
        // CLEAR_TASK with NEW_TASK removes the splash from the back stack, so back from the
        // capture screen does not return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        overridePendingTransition(R.anim.anim_slide_from_right, R.anim.anim_slide_from_right_out)
    }


    /**
     * permission_02 opens settings without setting returnFromSettings, so coming back does not
     * re-run the check; permission_03 hides the layer, records "Success" via logResult and starts
     * checkPermissions.
     */
    @OnClick( R.id.permission_02, R.id.permission_03)
    fun onClickView(view: android.view.View) {
        when(view.id) {
            R.id.permission_02 -> {
                Logger.d("권한설정버튼클릭")
                val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.data = Uri.parse("package:" + this.packageName)
                startActivity(intent)
            }
            R.id.permission_03 -> {
                Logger.d("확인버튼클릭")
                this._PermissionLayout.visibility = android.view.View.GONE
                PermissionManager.getInstance(this@SplashActivity).logResult("Success")
                checkPermissions()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        ButterKnife.bind(this)
        this.mainHandler = MainHandler(this)
        initPermissionList()
        loadServiceLevels()
        // When getState returns an empty string the info layer is shown and the chain waits for
        // the permission_03 button; any other state goes straight to checkPermissions.
        var permissionState = PermissionManager.getInstance(this).getState()
        if(permissionState == "") {
            this._PermissionLayout.visibility = android.view.View.VISIBLE
        } else
            checkPermissions()
    }

    /**
     * Other request codes are ignored.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == REQUEST_PERMISSION_CODE) {
            var isAllCheckSuccess = true
            // The first result that is not PERMISSION_GRANTED stops the loop; an empty results
            // array leaves isAllCheckSuccess true and proceeds to checkNetwork.
            for ((index, permission) in permissions.withIndex()) {
                Logger.w("permission : $permission, grantResults : ${grantResults[index]}")
                if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                    isAllCheckSuccess = false
                    break
                }
            }
            Logger.i("isAllCheckSuccess : $isAllCheckSuccess")
            if (!isAllCheckSuccess) {
                showPermissionErrorDialog()
            } else {
                checkNetwork()
            }

        }
    }

    override fun onResume() {
        super.onResume()
        // Only a return from the settings screen opened by the permission error dialog triggers a
        // new check; ordinary resumes do nothing here.
        if(returnFromSettings) {
            returnFromSettings = false
            checkPermissions()
        }
    }


    override fun onStart() {
        super.onStart()
    }

    companion object {

        /**
         * Must match the code passed to requestPermissions, or onRequestPermissionsResult ignores
         * the result.
         */
        private val REQUEST_PERMISSION_CODE = 10001

        /**
         * The values 100 to 104 only need to be distinct, since handleMessage tells the messages
         * apart by msg.what.
         */
        private val HANDLER_SERVICE_CHECK_RETRY = 100
        private val HANDLER_START_CAPTURE = 101
        private val HANDLER_UPDATE_VERSION = 102
        private val HANDLER_NETWORK_ERROR = 103
        private val HANDLER_APP_SCHEME_ERROR = 104
    }

}
