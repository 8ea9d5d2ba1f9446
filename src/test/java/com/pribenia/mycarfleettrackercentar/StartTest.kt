/*
 * Checks where the launcher leads. launch() asserts that the launcher intent targets
 * SplashActivity and builds the splash with that intent. After 900 ms of main-looper time, the
 * splash has started SetupActivity when no sign-in is saved and MainActivity when
 * CenterPreferences holds one.
 */
package com.pribenia.mycarfleettrackercentar

import android.widget.ImageView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun launch(): SplashActivity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
    }

    @Test
    fun launcherShowsLogoThenSetup() {
        val splash = launch()
        assertNotNull(splash.findViewById<ImageView>(R.id.splashLogo).drawable)
        // idleFor moves the main looper's clock 900 ms ahead, so the splash's delayed step runs
        // without a real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900))
        assertEquals(SetupActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun signedInCentreGoesToMain() {
        // No server is started; a sign-in saved straight into CenterPreferences is enough for the
        // splash to choose MainActivity.
        CenterPreferences(app).save("uzice", "token", "dispecer")
        launch()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900))
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }
}
