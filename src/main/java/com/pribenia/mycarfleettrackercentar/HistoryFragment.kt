/*
 * Shows one fleet vehicle's recorded route for a chosen day on an osmdroid map. When the view is
 * created, the map is configured, the date defaults to today, and the vehicle list is fetched
 * through CenterApiClient to fill the spinner. The show button then requests history for the
 * selected vehicle's deviceId and the current date string, and draws the returned points. Both
 * network callbacks return to the UI thread through the activity before touching views. The shared
 * vehicles list keeps spinner positions aligned with FleetVehicle entries.
 */
package com.pribenia.mycarfleettrackercentar

import android.app.DatePickerDialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import org.osmdroid.util.BoundingBox
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polyline
import org.osmdroid.config.Configuration
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class HistoryFragment : Fragment() {
    private lateinit var map: MapView
    private lateinit var spinner: Spinner
    private lateinit var dateButton: Button
    private var vehicles: List<FleetVehicle> = emptyList()
    /**
     * Set once from the device's current date in yyyy-MM-dd, the same shape pickDate writes.
     * Locale.US keeps the digits ASCII, because the string is sent unchanged to the history
     * request.
     */
    private var date = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_history, container, false)
        // Loads osmdroid settings from the activity's private preferences so map tiles can be
        // configured and cached.
        Configuration.getInstance().load(requireContext(), requireActivity().getPreferences(Context.MODE_PRIVATE))
        map = view.findViewById(R.id.historyMap)
        map.setMultiTouchControls(true)
        map.controller.setCenter(GeoPoint(44.0, 20.5))
        map.controller.setZoom(7.0)
        spinner = view.findViewById(R.id.historyVehicle)
        dateButton = view.findViewById(R.id.historyDate)
        dateButton.text = date
        dateButton.setOnClickListener { pickDate() }
        view.findViewById<Button>(R.id.showHistory).setOnClickListener { loadHistory() }
        loadVehicles()
        return view
    }

    /**
     * The map is resumed after the fragment and paused before it, so the MapView follows the
     * fragment's lifecycle.
     */
    override fun onResume() { super.onResume(); map.onResume() }
    override fun onPause() { map.onPause(); super.onPause() }

    private fun loadVehicles() {
        CenterApiClient.vehicles(requireContext()) { result ->
            activity?.runOnUiThread {
                result.onSuccess {
                    val list = it.getJSONArray("vehicles")
                    // The list keeps server order, so spinner position i always maps to
                    // vehicles[i], which loadHistory relies on.
                    vehicles = (0 until list.length()).map { index -> FleetVehicle.fromJson(list.getJSONObject(index)) }
                    spinner.adapter = ArrayAdapter(
                        requireContext(),
                        android.R.layout.simple_spinner_dropdown_item,
                        vehicles.map { vehicle -> vehicle.label }
                    )
                }.onFailure {
                    Toast.makeText(requireContext(), it.message, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    private fun pickDate() {
        // The dialog always opens on today's date, not on the date already chosen.
        val calendar = Calendar.getInstance()
        DatePickerDialog(
            requireContext(),
            { _, year, month, day ->
                date = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day)
                dateButton.text = date
            },
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        ).show()
    }

    private fun loadHistory() {
        // Before the vehicle list arrives, or if it came back empty, the button does nothing.
        if (vehicles.isEmpty()) return
        val vehicle = vehicles[spinner.selectedItemPosition]
        CenterApiClient.history(requireContext(), vehicle.deviceId, date) { result ->
            activity?.runOnUiThread {
                result.onSuccess {
                    val list = it.getJSONArray("points")
                    // Previous route and markers are removed so that only the latest query is
                    // shown.
                    map.overlays.clear()
                    val geoPoints = (0 until list.length()).map { index ->
                        GeoPoint(
                            list.getJSONObject(index).getDouble("latitude"),
                            list.getJSONObject(index).getDouble("longitude")
                        )
                    }
                    // The status line is updated even when zero points came back, so an empty day
                    // still reports "0" for that registration.
                    view?.findViewById<TextView>(R.id.historyStatus)?.text = "${geoPoints.size} tačaka · ${vehicle.registration}"
                    if (geoPoints.isNotEmpty()) {
                        // The polyline is added before the markers, so the start and end markers
                        // are drawn above the line.
                        map.overlays.add(Polyline().apply {
                            setPoints(geoPoints)
                            outlinePaint.color = Color.rgb(23, 50, 77)
                            outlinePaint.strokeWidth = 7f
                        })
                        map.overlays.add(Marker(map).apply {
                            position = geoPoints.first()
                            title = "Početak"
                        })
                        map.overlays.add(Marker(map).apply {
                            position = geoPoints.last()
                            title = "Kraj"
                        })
                        // Fits the whole route on screen with an 80-pixel border, animated; the
                        // Safe factory also accepts a single point.
                        map.zoomToBoundingBox(BoundingBox.fromGeoPointsSafe(geoPoints), true, 80)
                    }
                    // Redraws even when no points were returned, so the cleared overlays
                    // disappear.
                    map.invalidate()
                }.onFailure {
                    Toast.makeText(requireContext(), it.message, Toast.LENGTH_LONG).show()
                }
            }
        }
    }
}
