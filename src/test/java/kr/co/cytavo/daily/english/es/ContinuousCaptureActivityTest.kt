/*
 * Tests the scanner screen by feeding it scan texts and touches, then reading what it starts,
 * returns or shows. ApiStubServer runs around each test, and waitUntil covers scans whose outcome
 * arrives later. The qr parameter of the scanned text decides the outcome: a menu code opens the
 * menu screen, and a play code opens the player or is handed back to it. Anything else only shows
 * a toast.
 */
package kr.co.cytavo.daily.english.es

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.MotionEvent
import kr.co.cytavo.daily.english.es.`object`.QRObject
import kr.co.cytavo.daily.english.es.activity.ContinuousCaptureActivity
import kr.co.cytavo.daily.english.es.activity.QRWebViewActivity
import kr.co.cytavo.daily.english.es.activity.WebViewActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import stubs.ApiStubServer

@RunWith(RobolectricTestRunner::class)
class ContinuousCaptureActivityTest {
    private val app = RuntimeEnvironment.getApplication() as DailyEngApplication
    private lateinit var server: ApiStubServer

    @Before fun start() {
        server = ApiStubServer.start()
        // Any media the screen plays reports a 100 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) }
    }

    @After fun stop() = server.stop()

    /**
     * A null referrer is put as a null extra; the back test shows that such a scanner then
     * finishes on back without asking.
     */
    private fun scanner(referrer: String? = null): ContinuousCaptureActivity =
        Robolectric.buildActivity(ContinuousCaptureActivity::class.java,
            Intent(app, ContinuousCaptureActivity::class.java).putExtra("activity_refer", referrer)).setup().get()

    /**
     * Waits until some activity has been started, then returns it through nextStarted.
     */
    private fun opened(): Intent {
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        return nextStarted()!!
    }

    /** Lets a lookup that should open nothing come back first. */
    private fun settle() = runCatching { waitUntil(seconds = 1) { false } }

    /**
     * Dispatches a touch at 0,0 with the given action straight to the view found by id.
     */
    private fun ContinuousCaptureActivity.touch(id: Int, action: Int) =
        findViewById<android.view.View>(id)!!.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0f, 0f, 0))

    @Test
    fun scannedMenuCodeOpensTheMenuWebViewWithLevelAndStep() {
        // Code T203 opens the menu screen at level 2 with the step Step 3.
        scanner().scan("https://dailyeng.acme.example/q?qr=T203")
        val menu = opened()
        assertEquals(WebViewActivity::class.java.name, menu.component!!.className)
        assertEquals(2, menu.getIntExtra("level", 0))
        assertEquals("Step 3", menu.getStringExtra("step"))
    }

    @Test
    fun scannedPlayCodeOpensThePlayerOnceForTheSameTextRunning() {
        val scanner = scanner()
        scanner.scan("https://dailyeng.acme.example/q?qr=S110")
        val player = opened()
        assertEquals(QRWebViewActivity::class.java.name, player.component!!.className)
        assertEquals("ContinuousCaptureActivity", player.getStringExtra("activity_refer"))
        val qrObject = player.getSerializableExtra(QRObject::class.java.name) as QRObject
        // For S110, the QRObject holds the code itself, its lower-case first letter s and the
        // remaining digits 110.
        assertEquals(listOf("S110", "s", "110"), listOf(qrObject.qrCode, qrObject.objectType, qrObject.menuId))

        // Scanning the same text again while the player runs starts nothing a second time.
        scanner.scan("https://dailyeng.acme.example/q?qr=S110")
        settle()
        assertNull(nextStarted())
    }

    @Test
    fun scanForThePlayerHandsTheCodeBackAsItsResult() {
        // Called with the ActivityReferrer name, the scanner returns the code as an OK result and
        // finishes instead of opening a screen.
        val scanner = scanner(QRWebViewActivity.ActivityReferrer::class.java.simpleName)
        scanner.scan("https://dailyeng.acme.example/q?qr=C220")
        waitUntil { scanner.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).resultCode)
        val result = shadowOf(scanner).resultIntent
        assertEquals("c", result.getStringExtra("type"))
        assertEquals("C220", result.getStringExtra("qrCode"))
        assertEquals("220", result.getStringExtra("menuId"))
    }

    @Test
    fun unknownCodeAndTextWithoutACodeShowTheScannedTextAndOpenNothing() {
        val scanner = scanner()
        scanner.scan("https://dailyeng.acme.example/q?qr=X999")
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("scanned qr =>https://dailyeng.acme.example/q?qr=X999", ShadowToast.getTextOfLatestToast())

        ShadowToast.reset()
        // Text with no qr parameter opens nothing but shows the same toast: the scanned qr =>
        // prefix followed by the text.
        scanner.scan("https://dailyeng.acme.example/no-code")
        settle()
        assertNull(nextStarted())
        assertEquals("scanned qr =>https://dailyeng.acme.example/no-code", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun levelMenuOpensAndClosesAndOpensOnlyLevelsInService() {
        // Only level 1 is in service, so level 3 below is refused.
        app.addServiceLevel("1")
        val scanner = scanner()
        // ACTION_DOWN on the main button toggles the menu, and the button's image shows which
        // state the menu is in.
        scanner.touch(R.id.img_btn, MotionEvent.ACTION_DOWN)
        assertTrue(scanner.menuOpen)
        assertEquals(R.drawable.btn_level_x, shadowOf(scanner._MainFloatingButton.drawable).createdFromResId)
        scanner.touch(R.id.btn_01, MotionEvent.ACTION_DOWN)
        assertEquals(R.drawable.btn_01_on, shadowOf(scanner._LevelFloatingButtonList[0].drawable).createdFromResId)
        // A level button lights up on ACTION_DOWN, then on ACTION_UP restores its image and opens
        // its level.
        scanner.touch(R.id.btn_01, MotionEvent.ACTION_UP)
        assertEquals(R.drawable.btn_01, shadowOf(scanner._LevelFloatingButtonList[0].drawable).createdFromResId)
        val menu = nextStarted()!!
        assertEquals(WebViewActivity::class.java.name, menu.component!!.className)
        assertEquals(1, menu.getIntExtra("level", 0))

        // Level 3 is not in service, so releasing its button only shows the toast and starts
        // nothing.
        scanner.touch(R.id.btn_03, MotionEvent.ACTION_UP)
        assertEquals("준비 중 입니다", ShadowToast.getTextOfLatestToast())
        assertNull(nextStarted())

        scanner.touch(R.id.img_btn, MotionEvent.ACTION_DOWN)
        assertFalse(scanner.menuOpen)
        assertEquals(R.drawable.btn_level, shadowOf(scanner._MainFloatingButton.drawable).createdFromResId)
    }

    @Test
    fun backAsksToExitWhenOpenedFromTheSplashOrMenuAndGoesBackOtherwise() {
        // When the scanner was opened from the splash or menu screen, back asks before leaving.
        // The negative answer keeps it open; the positive answer finishes it and empties the app's
        // activity names.
        for (referrer in listOf("SplashActivity", "WebViewActivity")) {
            val scanner = scanner(referrer)
            assertEquals("ContinuousCaptureActivity", app.lastActivityName)
            scanner.onBackPressed()
            val dialog = latestDialog()!!
            assertEquals(app.getString(R.string.dialog_ask_confirm_exit), dialogMessage(dialog))
            dialog.press(DialogInterface.BUTTON_NEGATIVE)
            assertFalse(dialog.isShowing || scanner.isFinishing)
            scanner.onBackPressed()
            latestDialog()!!.press(DialogInterface.BUTTON_POSITIVE)
            assertTrue(scanner.isFinishing)
            assertTrue(app.activityNames.isEmpty())
        }
        // With no referrer, back finishes the scanner straight away without a dialog.
        val scanner = scanner()
        scanner.onBackPressed()
        assertTrue(scanner.isFinishing)
    }
}
