/*
 * Tests the application object under Robolectric: the debug flag it sets at start, its lists of
 * activity names and service levels, the version info read by AppInfoHelper, and network
 * availability. Each test first changes the shadowed package or connectivity state, then calls the
 * app or the helper, so the results follow from that setup alone.
 */
package kr.co.cytavo.daily.english.es

import android.content.Context
import android.content.pm.ApplicationInfo
import android.net.ConnectivityManager
import android.net.NetworkInfo
import app.device.AppInfoHelper
import config.DebugConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import java.io.File
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
class DailyEngApplicationTest {
    private val app = RuntimeEnvironment.getApplication() as DailyEngApplication

    @Test
    fun debugConfigTakesTheDebuggableFlagAtStart() {
        // The flag is false until the test adds FLAG_DEBUGGABLE and onCreate runs again.
        assertFalse(DebugConfig.isDebug())
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
            .applicationInfo!!.flags += ApplicationInfo.FLAG_DEBUGGABLE
        app.onCreate()
        assertTrue(DebugConfig.isDebug())
    }

    @Test
    fun activityNamesAndServiceLevelsAreKept() {
        app.addActivity("A")
        app.addActivity("B")
        assertEquals("B", app.lastActivityName)
        app.removeActivity("B")
        // Removing a name that is not in the list changes nothing.
        app.removeActivity("C")
        assertEquals(listOf("A"), app.activityNames)

        app.addServiceLevel("1")
        // Adding level 1 twice keeps only one copy.
        app.addServiceLevel("1")
        assertEquals(listOf("1"), app.serviceLevels)
        assertTrue(app.containsServiceLevel("1"))
        assertFalse(app.containsServiceLevel("2"))
    }

    @Test
    fun versionInfoHoldsTheManifestsVersionAndTheHashes() {
        val version = AppInfoHelper.getVersionInfo(app)!!
        assertEquals(7, version.code)
        assertEquals("1.0.6", version.name)
        val apk = File(app.packageManager.getPackageInfo(app.packageName, 0).applicationInfo!!.sourceDir).readBytes()
        // The expected hash is the SHA-256 of the installed APK file, written as two lower-case
        // hex digits per byte, 64 characters in all.
        val expected = MessageDigest.getInstance("SHA-256").digest(apk).joinToString("") { "%02x".format(it) }
        assertEquals(expected, version.hash)
        assertEquals(44, version.key!!.length)
    }

    @Test
    fun networkAvailabilityFollowsTheConnectedTransport() {
        val connectivity = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        // Builds a NetworkInfo for one transport, with a detailed state that matches connected or
        // disconnected.
        fun set(type: Int, state: NetworkInfo.State) = connectivity.setNetworkInfo(type, ShadowNetworkInfo.newInstance(
            if (state == NetworkInfo.State.CONNECTED) NetworkInfo.DetailedState.CONNECTED else NetworkInfo.DetailedState.DISCONNECTED,
            type, 0, true, state))
        set(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED)
        set(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED)
        assertFalse(AppInfoHelper.isNetworkAvailable(app))
        set(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED)
        assertTrue(AppInfoHelper.isNetworkAvailable(app))
    }
}
