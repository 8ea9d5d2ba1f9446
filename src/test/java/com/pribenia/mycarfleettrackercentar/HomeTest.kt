/*
 * Tests HomeFragment's vehicle map, the options menu's history entry and the navigation graph's
 * two buttons. NoAddressGeocoder is a Robolectric shadow of Geocoder that answers no address. It
 * records in a companion field whether it was called on the main thread, and the first test reads
 * that field after the vehicle dialog appears. The second test gives the same fragment a new view,
 * then gives a new fragment an HTTP client through reflection that sends every call to a missing
 * page. The last test runs a NavHostFragment in a bare FragmentActivity.
 */
package com.pribenia.mycarfleettrackercentar

import android.location.Address
import android.location.Geocoder
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast

// The device's geocoder, answering no address; it notes whether it was asked on the main thread.
@Implements(Geocoder::class)
class NoAddressGeocoder {
    /**
     * Replaces the three-argument getFromLocation. Looper.myLooper() equals the main looper only
     * on the main thread, so a lookup made on a worker thread stores false.
     */
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
        emptyList<Address>().also { askedOnMainThread = Looper.myLooper() == Looper.getMainLooper() }

    /**
     * It stays null until a lookup is made, and then the assertEquals(false, …) below fails as
     * well.
     */
    companion object { var askedOnMainThread: Boolean? = null }
}

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @Test
    @Config(shadows = [NoAddressGeocoder::class])
    fun menuHomeShowsTrackerVehiclesWithDetails() {
        val main = Stub.openMain()
        // clickMenuItem returns true only if the activity handled the item; the idle that follows
        // lets the fragment transaction run.
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_home))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.fragmentContainer) is HomeFragment)
        val map = main.findViewById<MapView>(R.id.mapView)
        Stub.waitFor("the tracker's vehicles") { map.overlays.size == 5 }
        // The marker is chosen by its latitude, not by its place among the overlays; first throws
        // if no marker sits at 43.856.
        Stub.tap(map, map.overlays.filterIsInstance<Marker>().first { it.position.latitude == 43.856 })
        val message = Stub.waitForDialog("Informacije o vozilu").findViewById<TextView>(android.R.id.message)!!.text.toString()
        assertTrue(message, message.startsWith("Vozilo: Marko Petrović\nRegistracija: UE-101-AA\nBroj vozila: 1"))
        // The empty answer from NoAddressGeocoder makes the dialog end with its line for a missing
        // address.
        assertTrue(message, message.endsWith("Adresa: Adresa nije dostupna"))
        assertEquals("the geocoder's lookup keeps off the main thread", false, NoAddressGeocoder.askedOnMainThread)
    }

    @Test
    fun homeMapFillsItsNewViewAndReportsAnAnswerThatIsNoList() {
        val main = Stub.openMain()
        val home = HomeFragment()
        val fragments = main.supportFragmentManager
        // commitNow runs the replace before returning, so the wait below only has to cover the
        // download.
        fragments.beginTransaction().replace(R.id.fragmentContainer, home).commitNow()
        Stub.waitFor("the tracker's vehicles") { main.findViewById<MapView>(R.id.mapView).overlays.size == 5 }
        // The same fragment gets a new view, as when it comes back from the back stack.
        fragments.beginTransaction().detach(home).commitNow()
        // Attaching again builds a fresh view. The wait reads the new MapView, so it passes only
        // if the vehicles are drawn on that map too.
        fragments.beginTransaction().attach(home).commitNow()
        Stub.waitFor("the vehicles on the new map") { main.findViewById<MapView>(R.id.mapView).overlays.size == 5 }
        // A backend that answers 404 with a JSON object is reported like a failed download.
        val missing = OkHttpClient.Builder().addInterceptor { it.proceed(it.request().newBuilder().url("https://tracker-backend.example/missing.php").build()) }.build()
        // The interceptor points every request at missing.php. The private field client is set
        // before the fragment is added, so the first load already uses it.
        val broken = HomeFragment().also { HomeFragment::class.java.getDeclaredField("client").apply { isAccessible = true }.set(it, missing) }
        fragments.beginTransaction().replace(R.id.fragmentContainer, broken).commitNow()
        Stub.waitFor("the error toast") { ShadowToast.getTextOfLatestToast() == "Greška u preuzimanju podataka" }
    }

    @Test
    fun menuHistoryOpensChronology() {
        val main = Stub.openMain()
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_history))
        val opened = shadowOf(main).nextStartedActivity
        // The intent must resolve through the manifest to ChronologyActivity; a start of some
        // other screen would fail here.
        assertEquals(ChronologyActivity::class.java.name, main.packageManager.resolveActivity(opened, 0)!!.activityInfo.name)
        val chronology = Robolectric.buildActivity(ChronologyActivity::class.java, opened).setup().get()
        assertEquals("Hronologija", chronology.findViewById<TextView>(R.id.chronologyText).text.toString())
    }

    @Test
    fun navigationGraphButtonsGoBackAndForth() {
        // The activity has no layout of its own, so the NavHostFragment goes into
        // android.R.id.content and is made the primary navigation fragment.
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val navHost = NavHostFragment.create(R.navigation.nav_graph)
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, navHost).setPrimaryNavigationFragment(navHost).commitNow()
        val controller = navHost.navController
        assertEquals(R.id.FirstFragment, controller.currentDestination!!.id)
        host.findViewById<Button>(R.id.button_first).performClick()
        // Idling lets SecondFragment's view appear, so button_second can be found.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.SecondFragment, controller.currentDestination!!.id)
        host.findViewById<Button>(R.id.button_second).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.FirstFragment, controller.currentDestination!!.id)
    }
}
