/*
 * Drives MainActivity's history tab against the stub server. show() opens the tab, waits for the
 * vehicle spinner, and picks a vehicle and a day through the DatePickerDialog as a user would,
 * then presses the show button. The tests wait for the status line and read the map's overlays.
 * The last test replaces the saved token to see how a refused vehicle list is reported.
 */
package com.pribenia.mycarfleettrackercentar

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polyline
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HistoryTest {
    // Opens the history tab, picks the vehicle and the day as a user does and shows the route.
    private fun show(vehicle: Int, year: Int, month: Int, day: Int): View {
        val main = Stub.openMain()
        main.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.nav_history
        // The spinner is ready once it holds five entries, the same five vehicles the devices tab
        // counts in LiveTest.
        Stub.waitFor("the vehicles") { main.findViewById<Spinner>(R.id.historyVehicle)?.adapter?.count == 5 }
        // Later lookups go through the map's parent, the view that also holds the vehicle spinner,
        // the date button and the status line.
        val view = main.findViewById<View>(R.id.historyMap).parent as View
        view.findViewById<Spinner>(R.id.historyVehicle).setSelection(vehicle)
        view.findViewById<Button>(R.id.historyDate).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePicker months count from 0, so month 11 is December and the button text, written
        // with month + 1, reads for example 2026-12-01.
        picker.updateDate(year, month, day)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val date = String.format("%04d-%02d-%02d", year, month + 1, day)
        Stub.waitFor("the picked day") { view.findViewById<Button>(R.id.historyDate).text.toString() == date }
        view.findViewById<Button>(R.id.showHistory).performClick()
        return view
    }

    @Test
    fun drawsTheRouteOfTheDay() {
        // The first vehicle on 2026-12-01, a day with four positions at the stub.
        val view = show(0, 2026, 11, 1)
        Stub.waitFor("the route") { view.findViewById<TextView>(R.id.historyStatus).text.toString() == "4 tačaka · UE-101-AA" }
        val overlays = view.findViewById<MapView>(R.id.historyMap).overlays
        // The route is one polyline through all four points, with the start marker first and the
        // end marker second.
        assertEquals(4, overlays.filterIsInstance<Polyline>().single().actualPoints.size)
        val (start, end) = overlays.filterIsInstance<Marker>()
        assertEquals("Početak" to GeoPoint(43.85, 19.83), start.title to start.position)
        assertEquals("Kraj" to GeoPoint(43.856, 19.844), end.title to end.position)
    }

    @Test
    fun dayWithoutPositionsDrawsNothing() {
        // The second vehicle on 2026-12-02: the status still names its registration, and the map
        // gets no polyline and no markers.
        val view = show(1, 2026, 11, 2)
        Stub.waitFor("the answer") { view.findViewById<TextView>(R.id.historyStatus).text.toString() == "0 tačaka · UE-102-BB" }
        assertTrue(view.findViewById<MapView>(R.id.historyMap).overlays.isEmpty())
    }

    @Test
    fun aRefusedVehicleListIsReported() {
        val main = Stub.openMain()
        // The token saved under the same code and user is replaced, so the history tab's vehicle
        // request is refused and it shows the sign-in error toast.
        CenterPreferences(main).save(Stub.CODE, "expired", Stub.USER)
        main.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.nav_history
        Stub.waitFor("the error toast") { ShadowToast.getTextOfLatestToast() == "Prijava centra nije važeća." }
    }
}
