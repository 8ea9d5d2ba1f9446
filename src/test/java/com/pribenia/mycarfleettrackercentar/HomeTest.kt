package com.pribenia.mycarfleettrackercentar

import android.os.Looper
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @Test
    fun menuHomeShowsTrackerVehiclesWithDetails() {
        val main = Stub.openMain()
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_home))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.fragmentContainer) is HomeFragment)
        val map = main.findViewById<MapView>(R.id.mapView)
        Stub.waitFor("the tracker's vehicles") { map.overlays.size == 5 }
        Stub.tap(map, map.overlays.filterIsInstance<Marker>().first { it.position.latitude == 43.856 })
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()
        assertTrue(message, message.startsWith("Vozilo: Marko Petrović\nRegistracija: UE-101-AA\nBroj vozila: 1"))
        assertTrue(message, message.endsWith("Adresa: Adresa nije dostupna")) // Robolectric's geocoder has no addresses
    }

    @Test
    fun menuHistoryOpensChronology() {
        val main = Stub.openMain()
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_history))
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(ChronologyActivity::class.java.name, main.packageManager.resolveActivity(opened, 0)!!.activityInfo.name)
        val chronology = Robolectric.buildActivity(ChronologyActivity::class.java, opened).setup().get()
        assertEquals("Hronologija", chronology.findViewById<TextView>(R.id.chronologyText).text.toString())
    }

    @Test
    fun navigationGraphButtonsGoBackAndForth() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val navHost = NavHostFragment.create(R.navigation.nav_graph)
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, navHost).setPrimaryNavigationFragment(navHost).commitNow()
        val controller = navHost.navController
        assertEquals(R.id.FirstFragment, controller.currentDestination!!.id)
        host.findViewById<Button>(R.id.button_first).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.SecondFragment, controller.currentDestination!!.id)
        host.findViewById<Button>(R.id.button_second).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.FirstFragment, controller.currentDestination!!.id)
    }
}
