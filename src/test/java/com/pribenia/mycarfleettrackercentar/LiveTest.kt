/*
 * Tests LiveFragment, the tab MainActivity opens first, and the devices tab against the stub
 * server. liveMap reaches the live fragment's view through the fragment container. MapView.marker
 * picks the one marker at a latitude, and Stub.tap opens that marker's info window. The tests then
 * read or press the window's call and request buttons. One test saves a refused token before
 * MainActivity is built, to see the status shown when there is no data.
 */
package com.pribenia.mycarfleettrackercentar

import android.content.Intent
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LiveTest {
    /**
     * The cast holds right after openMain because the live tab is shown first; requireView throws
     * if the fragment has no view.
     */
    private fun liveMap(main: MainActivity) = (main.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as LiveFragment).requireView()

    /**
     * single throws when no marker or more than one sits at that latitude, so each lookup also
     * checks that exactly one is drawn.
     */
    private fun MapView.marker(latitude: Double) = overlays.filterIsInstance<Marker>().single { it.position.latitude == latitude }

    @Test
    fun mapShowsAvailableVehiclesAndTheTappedOnesAddress() {
        val main = Stub.openMain()
        val view = liveMap(main)
        val map = view.findViewById<MapView>(R.id.liveMap)
        // By default only the two vehicles that count as available are drawn; the other three of
        // the five are counted as hidden.
        Stub.waitFor("the vehicles") { view.findViewById<TextView>(R.id.liveStatus).text.toString() == "2 dostupnih · 3 skrivenih" }
        // The list checks the marker order as well as their number: 43.856 comes before 43.853.
        assertEquals(listOf(43.856, 43.853), map.overlays.filterIsInstance<Marker>().map { it.position.latitude })
        val marker = map.marker(43.856)
        Stub.tap(map, marker)
        assertTrue(marker.isInfoWindowShown)
        val window = marker.infoWindow.view
        // The address is filled in after the window opens, so the text is polled until it ends
        // with it.
        Stub.waitFor("the address") { window.findViewById<TextView>(R.id.info_text).text.endsWith("Dimitrija Tucovića 52, Užice") }
        window.findViewById<Button>(R.id.info_call_button).performClick()
        val dial = shadowOf(main).nextStartedActivity
        // The schemeSpecificPart of a tel: URI is the number without the scheme.
        assertEquals(Intent.ACTION_DIAL to "+381641110101", dial.action to dial.data.schemeSpecificPart)
        assertFalse(marker.isInfoWindowShown)
        Stub.tap(map, marker)
        // The marker is tapped again because dialing closed the window. The request button opens
        // the new-request dialog with this vehicle already selected.
        marker.infoWindow.view.findViewById<Button>(R.id.info_request_button).performClick()
        val spinner = Stub.waitForDialog("Novi zahtev").findViewById<Spinner>(R.id.requestVehicle)!!
        assertEquals("1 · UE-101-AA · Marko Petrović", spinner.selectedItem)
    }

    @Test
    fun showAllAndTheInfoWindowFollowTheVehiclesState() {
        val view = liveMap(Stub.openMain())
        val map = view.findViewById<MapView>(R.id.liveMap)
        val status = view.findViewById<TextView>(R.id.liveStatus)
        Stub.waitFor("the vehicles") { status.text.isNotEmpty() }
        view.findViewById<CheckBox>(R.id.showAllVehicles).performClick()
        // With the box ticked, four of the five devices are on the map, including the paused and
        // offline ones read below.
        Stub.waitFor("all vehicles") { status.text.toString() == "4 uređaja na mapi" }
        // Each call taps one marker and returns whether the call and request buttons are enabled,
        // in that order.
        fun buttons(latitude: Double): List<Boolean> {
            val marker = map.marker(latitude)
            Stub.tap(map, marker)
            val window = marker.infoWindow.view
            return listOf(R.id.info_call_button, R.id.info_request_button).map { window.findViewById<Button>(it).isEnabled }
        }
        assertEquals(listOf(true, false), buttons(43.86))   // paused
        assertEquals(listOf(false, false), buttons(43.848)) // offline, no phone
    }

    @Test
    fun mapSaysWhenItHasNoData() {
        Stub.start()
        // The refused token is saved before MainActivity exists, so its first load fails.
        CenterPreferences(RuntimeEnvironment.getApplication()).save(Stub.CODE, "expired", Stub.USER)
        val view = liveMap(Robolectric.buildActivity(MainActivity::class.java).setup().get())
        Stub.waitFor("the failure") { view.findViewById<TextView>(R.id.liveStatus).text.toString() == "Mapa trenutno nema podatke" }
    }

    @Test
    fun devicesListsEveryVehicleAndACardDials() {
        val main = Stub.openMain()
        main.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.nav_devices
        // A missing view turns ?.text.toString() into "null", so the wait keeps polling until the
        // devices tab is shown.
        Stub.waitFor("the devices tab") { main.findViewById<TextView>(R.id.devicesCount)?.text.toString() == "5 registrovanih uređaja" }
        val cards = main.findViewById<LinearLayout>(R.id.devicesList)
        assertEquals(5, cards.childCount)
        // Card 3 is a vehicle with no phone: tapping it starts nothing. Card 1 dials the second
        // vehicle's number.
        cards.getChildAt(3).performClick() // no phone
        assertNull(shadowOf(main).nextStartedActivity)
        cards.getChildAt(1).performClick()
        assertEquals("tel:+381641110102", shadowOf(main).nextStartedActivity.data.toString())
    }
}
