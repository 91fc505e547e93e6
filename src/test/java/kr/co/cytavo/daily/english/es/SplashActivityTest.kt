/*
 * Launches the app's launcher activity under Robolectric while a local HTTPS API server answers
 * level-list requests and a JSON file plays the Firebase version node. It then follows what the
 * splash does once the camera permission is answered: the update dialog, the error dialogs, or the
 * scanner started in a cleared task. Each test gets a fresh ApiStubServer, and the Firebase file
 * property is put back after every test, because versionNode and serveLevels change process-wide
 * state. The camera grant made by answerCamera stays with the shadow application, so later
 * launches in the same test go straight to the network checks.
 */
package kr.co.cytavo.daily.english.es

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.ConnectivityManager
import android.net.Uri
import android.net.NetworkInfo
import android.provider.Settings
import android.view.View
import com.google.firebase.database.FirebaseDatabase
import kr.co.cytavo.daily.english.es.activity.ContinuousCaptureActivity
import kr.co.cytavo.daily.english.es.activity.SplashActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowNetworkInfo
import stubs.ApiStubServer
import java.io.File
import java.nio.file.Paths

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Read when the test instance is built, so restore() can put back the file the build named
     * after versionNode has pointed the database elsewhere.
     */
    private val database = System.getProperty(FirebaseDatabase.FILE_PROPERTY)
    private var server: ApiStubServer? = null

    @Before fun startServer() { server = ApiStubServer.start() }

    @After fun restore() {
        server?.stop()
        System.setProperty(FirebaseDatabase.FILE_PROPERTY, database)
    }

    /**
     * Builds whatever the manifest's launcher intent names and casts it, so a launcher other than
     * SplashActivity fails here; setup() takes the activity through create, start and resume.
     */
    private fun launch(): SplashActivity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get() as SplashActivity
    }

    /** Confirms the explanation layer and answers the system's CAMERA request. */
    private fun answerCamera(splash: SplashActivity, granted: Boolean) {
        splash.click(R.id.permission_03)
        // The tap on permission_03 is what issues the CAMERA request. Robolectric records the
        // request and the system's request intent but never answers, so the result is delivered by
        // hand below with the recorded request code.
        val request = shadowOf(splash).lastRequestedPermission
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted()!!.action)
        // Granting in the shadow application makes later permission checks see CAMERA as held,
        // including those of later launches in the same test.
        if (granted) shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))
    }

    /**
     * Each call writes a new temp file holding the whole JSON tree and points the global property
     * at it; restore() undoes that after the test.
     */
    private fun versionNode(json: String) {
        val file = File.createTempFile("firebase", ".json").apply { deleteOnExit(); writeText(json) }
        System.setProperty(FirebaseDatabase.FILE_PROPERTY, file.path)
    }

    /**
     * Waits for the latest dialog to carry the given string, then returns that dialog so its
     * buttons can be pressed.
     */
    private fun waitForDialog(message: Int) =
        waitUntil { dialogMessage(latestDialog()) == app.getString(message) }.let { latestDialog()!! }

    @Test
    fun firstLaunchExplainsThenAsksForTheCameraAndLaterLaunchesSkipTheLayer() {
        val splash = launch()
        assertEquals(View.VISIBLE, splash._PermissionLayout.visibility)
        // permission_02 opens this app's system details page, addressed with a package: URI.
        splash.click(R.id.permission_02)
        val settings = nextStarted()!!
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:" + app.packageName, settings.dataString)

        splash.click(R.id.permission_03)
        assertEquals(View.GONE, splash._PermissionLayout.visibility)
        assertEquals(Manifest.permission.CAMERA, shadowOf(splash).lastRequestedPermission.requestedPermissions.single())

        // A second launch in the same application finds the layer already hidden, so confirming it
        // once is remembered beyond that activity.
        assertEquals(View.GONE, launch()._PermissionLayout.visibility)
    }

    @Test
    fun refusedCameraShowsThePermissionErrorWhoseButtonsOpenSettingsOrFinish() {
        val splash = launch()
        answerCamera(splash, granted = false)
        val dialog = latestDialog()!!
        assertEquals(app.getString(R.string.dialog_permission_error), dialogMessage(dialog))
        // The same dialog serves both buttons: positive opens the settings page, then negative
        // finishes the splash.
        dialog.press(DialogInterface.BUTTON_POSITIVE)
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted()!!.action)
        dialog.press(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun offlineShowsTheOfflineErrorWhoseButtonFinishes() {
        val connectivity = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        // Both mobile and Wi-Fi are marked disconnected, so the device reads as offline whichever
        // network the app asks about.
        for (type in listOf(ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI)) {
            connectivity.setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED))
        }
        val splash = launch()
        answerCamera(splash, granted = true)
        waitForDialog(R.string.alert_error_device_offline).press(DialogInterface.BUTTON_POSITIVE)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun latestVersionWithLevelOneInServiceStartsTheScannerInAClearedTask() {
        val splash = launch()
        answerCamera(splash, granted = true)
        // The scanner starts only after the level list comes back from the API server on another
        // thread, hence the wait; peek leaves the intent in place for nextStarted.
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        val scanner = nextStarted()!!
        assertEquals(ContinuousCaptureActivity::class.java.name, scanner.component!!.className)
        assertEquals("SplashActivity", scanner.getStringExtra("activity_refer"))
        // With FLAG_ACTIVITY_CLEAR_TASK the splash is not left beneath the scanner.
        assertTrue(scanner.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        val application = app as DailyEngApplication
        // The levels the default data marks as in service end up on the application, here 1 and 2.
        assertEquals(listOf("1", "2"), application.serviceLevels)
    }

    @Test
    fun olderVersionShowsTheUpdateDialogWhichOpensTheStore() {
        // The app reads version entry 7; marking it lastest false makes the splash ask for an
        // update.
        versionNode("""{"version":{"7":{"code":7,"lastest":false}}}""")
        val splash = launch()
        answerCamera(splash, granted = true)
        waitForDialog(R.string.alert_guide_lastest_version).press(DialogInterface.BUTTON_POSITIVE)
        assertEquals("market://details?id=" + app.packageName, nextStarted()!!.dataString)
        assertTrue(splash.isFinishing)

        // Where no app takes the market: link, the web store page opens.
        val store = "https://play.google.com/store/apps/details?id=" + app.packageName
        // With activity checks on, starting an intent that nothing resolves throws. Nothing
        // resolves market: here, so the splash falls back to the web store page registered on the
        // next line.
        shadowOf(app).checkActivities(true)
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(store)), ResolveInfo())
        // No camera answer is needed, since the grant from the first launch still holds.
        launch()
        waitForDialog(R.string.alert_guide_lastest_version).press(DialogInterface.BUTTON_POSITIVE)
        assertEquals(store, nextStarted()!!.dataString)
    }

    @Test
    fun missingIllTypedOrUnreadableVersionNodeShowsTheVersionLoadingError() {
        answerCamera(launch(), granted = true)
        // An entry 6 alone leaves the entry the app reads missing. A string for lastest makes
        // DataSnapshot.getValue throw DatabaseException. "{" is not JSON, so the listener gets
        // onCancelled. All three must end in the same error dialog.
        for (json in listOf("""{"version":{"6":{"code":6,"lastest":true}}}""", """{"version":{"7":{"lastest":"yes"}}}""", "{")) {
            versionNode(json)
            launch()
            waitForDialog(R.string.alert_error_version_loading_timeout_splash)
            // Clearing the recorded dialogs keeps the next round from matching the dialog this one
            // left.
            ShadowAlertDialog.reset()
        }
    }

    private fun serveLevels(levels: String) {
        server!!.stop()
        val data = File.createTempFile("api", ".json").apply { deleteOnExit() }
        data.writeText("""{"getLevelList": $levels}""")
        server = ApiStubServer.start(Paths.get(data.path))
    }

    @Test
    fun shortLevelListRegistersEachLevelInServiceAndStartsTheScanner() {
        // " Y " still counts as in service, so the flag is compared after trimming; the expected
        // levels are 1 and 3.
        serveLevels("""[{"book_level": "1", "is_service": "Y"}, {"book_level": "3", "is_service": " Y "}]""")
        answerCamera(launch(), granted = true)
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(listOf("1", "3"), (app as DailyEngApplication).serviceLevels)
    }

    @Test
    fun withoutLevelOneTheSplashChecksAgainThenShowsTheOfflineError() {
        serveLevels("""[{"book_level": "1", "is_service": "N"}, {"book_level": "2", "is_service": "Y"}]""")
        val splash = launch()
        answerCamera(splash, granted = true)
        // Checks at 0, 5, 10 and 15 s; the last one gives up.
        idle(14_000)
        // After 14 s of looper time the check due at 15 s has not run, so no dialog exists yet.
        assertNull(latestDialog())
        idle(1_000)
        assertEquals(app.getString(R.string.alert_error_device_offline), dialogMessage(latestDialog()))
        // Without level 1 in service, the scanner is never started.
        assertNull(nextStarted())
    }

    @Test
    fun failedLevelRequestShowsTheVersionLoadingError() {
        // Nulling the field keeps restore() from stopping a closed server. With nothing listening
        // the level request fails, and the error appears without the camera being answered.
        server!!.stop()
        server = null
        launch()
        waitForDialog(R.string.alert_error_version_loading_timeout_splash)
    }
}
