/*
 * Popup shown above a vehicle's map marker. It is titled with the marker's title and has close,
 * call and request buttons whose actions are handed to the callbacks the creator supplies. The
 * call and request buttons close the window before invoking their callback.
 */
package com.pribenia.mycarfleettrackercentar

import android.widget.Button
import android.widget.TextView
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.infowindow.InfoWindow

class CustomInfoWindow(
    mapView: MapView,
    private val vehicle: FleetVehicle,
    private val onCall: (FleetVehicle) -> Unit,
    private val onRequest: (FleetVehicle) -> Unit,
) : InfoWindow(R.layout.custom_info_window, mapView) {
    override fun onOpen(item: Any?) {
        // The opened item must be a Marker, or this cast throws.
        val marker = item as Marker
        mView.findViewById<TextView>(R.id.info_text).text = marker.title
        mView.findViewById<Button>(R.id.info_close_button).setOnClickListener { marker.closeInfoWindow() }
        mView.findViewById<Button>(R.id.info_call_button).apply {
            // Calling is possible only when a phone number exists.
            isEnabled = vehicle.phone.isNotBlank()
            setOnClickListener {
                close()
                onCall(vehicle)
            }
        }
        mView.findViewById<Button>(R.id.info_request_button).apply {
            // A request needs the vehicle to be both active and online.
            isEnabled = vehicle.active && vehicle.online
            setOnClickListener {
                close()
                onRequest(vehicle)
            }
        }
        // The window is anchored at the horizontal centre of the marker icon's top edge.
        marker.setInfoWindowAnchor(0.5f, 0.0f)
    }

    override fun onClose() = Unit
}
