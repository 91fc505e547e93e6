package kr.co.cytavo.daily.english.es

import android.Manifest
import android.app.Activity
import android.os.Looper
import android.view.View
import kr.co.cytavo.daily.english.es.activity.SplashActivity
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.ApiStubServer

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    companion object {
        private lateinit var server: ApiStubServer

        @BeforeClass @JvmStatic fun startServer() { server = ApiStubServer.start() }
        @AfterClass @JvmStatic fun stopServer() = server.stop()
    }

    private fun launch(): SplashActivity {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get() as SplashActivity
    }

    @Test
    fun firstLaunchShowsThePermissionLayerFromTheManifestsLauncher() {
        val splash = launch()
        assertEquals(View.VISIBLE, splash._PermissionLayout.visibility)
        splash.click(R.id.permission_03)
        assertEquals(View.GONE, splash._PermissionLayout.visibility)
        assertEquals(Manifest.permission.CAMERA, shadowOf(splash).lastRequestedPermission.requestedPermissions[0])
    }
}
