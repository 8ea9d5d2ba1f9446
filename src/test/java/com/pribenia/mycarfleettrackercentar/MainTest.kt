/*
 * Checks that after a sign-in MainActivity shows the live tab first and that each bottom
 * navigation item puts its fragment in the container. Without a saved sign-in the activity
 * finishes while it is still being created.
 */
package com.pribenia.mycarfleettrackercentar

import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
class MainTest {
    @Test
    fun tabsSwapFragments() {
        Stub.signIn()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val nav = main.findViewById<BottomNavigationView>(R.id.bottomNavigation)
        fun shown() = main.supportFragmentManager.findFragmentById(R.id.fragmentContainer)
        assertTrue(shown() is LiveFragment)
        // The map ends with nav_live, so coming back to the first tab after leaving it is checked
        // too.
        mapOf(R.id.nav_devices to DevicesFragment::class, R.id.nav_history to HistoryFragment::class,
            R.id.nav_requests to RequestsFragment::class, R.id.nav_live to LiveFragment::class).forEach { (item, fragment) ->
            nav.selectedItemId = item
            // Idling runs the fragment transaction that the selection posted, before the container
            // is read.
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(fragment.isInstance(shown()))
        }
    }

    @Test
    fun closesWhenNotSignedIn() {
        // Nothing is signed in here, and only create is run; isFinishing is already true by then.
        assertTrue(Robolectric.buildActivity(MainActivity::class.java).create().get().isFinishing)
    }
}
