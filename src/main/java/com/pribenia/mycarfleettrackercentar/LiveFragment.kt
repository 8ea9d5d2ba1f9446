/*
 * Shows the fleet's vehicles as numbered circle markers on an osmdroid map and refreshes them
 * every ten seconds while the fragment is resumed. Each refresh asks CenterApiClient for the
 * vehicle list and removes the previous markers. It then keeps one vehicle per normalized device
 * id, filters by the "show all" checkbox, and builds one marker per vehicle that has coordinates.
 * Points from the previous refresh are kept per device to decide whether a vehicle counts as
 * moving, which sets its marker color. Addresses are fetched only when a marker is tapped and are
 * cached by rounded coordinates, and the camera is fitted only on the first successful load after
 * creation or a filter change.
 */
package com.pribenia.mycarfleettrackercentar

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import java.util.Locale
import org.osmdroid.config.Configuration
import org.osmdroid.util.BoundingBox
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker

class LiveFragment : Fragment() {
    private lateinit var map: MapView
    private var showAll = false
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Set back to true when the filter changes, so the next successful load fits the camera again;
     * cleared after fitting, so the periodic refreshes keep the user's pan and zoom.
     */
    private var first = true
    /**
     * Keyed by addressKey text, holding either a resolved address or a fallback message, so a
     * lookup that failed is not repeated for the same rounded spot.
     */
    private val addressCache = mutableMapOf<String, String>()
    private val vehicleMarkers = mutableListOf<Marker>()
    /**
     * Last point seen per normalized device id, compared with the next refresh's point and pruned
     * to the devices in the latest response.
     */
    private val previousPositions = mutableMapOf<String, GeoPoint>()
    /**
     * Each run loads and then reposts itself 10 s later; onPause removes the pending post, which
     * ends the loop.
     */
    private val refresh = object : Runnable { override fun run() { load(); handler.postDelayed(this, 10_000) } }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View {
        val v = inflater.inflate(R.layout.fragment_live, container, false)
        // Loads osmdroid's settings from the activity's private preferences before the map view is
        // set up.
        Configuration.getInstance().load(requireContext(), requireActivity().getPreferences(Context.MODE_PRIVATE))
        map = v.findViewById(R.id.liveMap)
        map.setMultiTouchControls(true)
        map.controller.setZoom(DEFAULT_ZOOM)
        map.controller.setCenter(DEFAULT_CENTER)
        // Toggling the filter marks the next result as first so the camera is fitted again, and
        // loads right away instead of waiting for the timer.
        v.findViewById<CheckBox>(R.id.showAllVehicles).setOnCheckedChangeListener { _, checked ->
            showAll = checked
            first = true
            load()
        }
        return v
    }

    override fun onResume() {
        super.onResume()
        map.onResume()
        handler.post(refresh)
    }

    override fun onPause() {
        handler.removeCallbacks(refresh)
        map.onPause()
        super.onPause()
    }

    /**
     * The callback receives a Result; UI work is posted with runOnUiThread, and activity?. skips
     * it entirely once the fragment is detached.
     */
    private fun load() = CenterApiClient.vehicles(requireContext()) { result ->
        activity?.runOnUiThread {
            result.onSuccess { data ->
                vehicleMarkers.forEach {
                    it.closeInfoWindow()
                    map.overlays.remove(it)
                }
                vehicleMarkers.clear()

                val array = data.getJSONArray("vehicles")

                // Jedno vozilo po normalizovanom deviceId; prvo pojavljivanje ima prednost.
                val vehiclesByDevice = mutableMapOf<String, FleetVehicle>()
                for (j in 0 until array.length()) {
                    val vehicle = FleetVehicle.fromJson(array.getJSONObject(j))
                    // " ABC1 " and "abc1" map to the same key and the first one wins; vehicles
                    // with a blank id are dropped altogether.
                    val deviceKey = vehicle.deviceId.trim().lowercase()
                    if (deviceKey.isNotBlank() && deviceKey !in vehiclesByDevice) {
                        vehiclesByDevice[deviceKey] = vehicle
                    }
                }

                // Counts every deduplicated vehicle that is not both active and online, whatever
                // the filter and whether or not it has coordinates.
                val hiddenCount = vehiclesByDevice.values.count {
                    !(it.active && it.online)
                }
                // A vehicle missing either coordinate never gets a marker, even when showAll is
                // on.
                val visibleVehicles = vehiclesByDevice.values.filter { vehicle ->
                    val visibleByFilter = showAll || (vehicle.active && vehicle.online)
                    visibleByFilter && vehicle.latitude != null && vehicle.longitude != null
                }

                val points = mutableListOf<GeoPoint>()
                var activeOnline = 0

                visibleVehicles.forEach { vehicle ->
                        val deviceKey = vehicle.deviceId.trim().lowercase()
                        if (vehicle.active && vehicle.online) activeOnline++
                        vehicle.latitude?.let { lat ->
                            vehicle.longitude?.let { lon ->
                                val point = GeoPoint(lat, lon)
                                points += point
                                // Rounds to four decimals with a dot separator, e.g. 45.123456,
                                // 12.987654 gives "45.1235,12.9877", so nearby positions share one
                                // cached address.
                                val cacheKey = addressKey(lat, lon)
                                val previousPoint = previousPositions[deviceKey]
                                // A device with no previous point gets 0.0, so it is never drawn
                                // as moving on its first refresh.
                                val movedMeters = previousPoint?.distanceToAsDouble(point) ?: 0.0
                                // All three conditions must hold: a vehicle that moved 35 m at 8
                                // km/h stays green, because its speed is not above 10.
                                val isMoving = vehicle.active && vehicle.online &&
                                    movedMeters > MIN_MOVEMENT_METERS &&
                                    vehicle.speed > MIN_MOVING_SPEED_KMH
                                // Stored for every drawn vehicle, so the next refresh compares
                                // against this point.
                                previousPositions[deviceKey] = point
                                val m = Marker(map).apply {
                                    position = point
                                    setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER)
                                    // Velicina markera zavisi od broja vozila na mapi.
                                    icon = circleIcon(vehicle.vehicleNumber, vehicle.active, vehicle.online, isMoving, visibleVehicles.size)
                                    infoWindow = CustomInfoWindow(
                                        map,
                                        vehicle,
                                        CallVehicleAction(this@LiveFragment),
                                        RequestVehicleAction(this@LiveFragment)
                                    )
                                    title = markerTitle(vehicle, addressCache[cacheKey])
                                    // Returning true consumes the tap; the address is requested
                                    // only while the cache has no entry for this key.
                                    setOnMarkerClickListener { marker, _ ->
                                        marker.showInfoWindow()
                                        if (!addressCache.containsKey(cacheKey)) resolveAddress(marker, vehicle, cacheKey)
                                        true
                                    }
                                }
                                map.overlays += m
                                vehicleMarkers += m
                            }
                        }
                    }

                view?.findViewById<TextView>(R.id.liveStatus)?.text =
                    if (showAll) {
                        "${points.size} uređaja na mapi"
                    } else {
                        "$activeOnline dostupnih · $hiddenCount skrivenih"
                    }
                // Prunes against all deduplicated devices, not just visible ones, so hidden
                // vehicles keep their last point.
                previousPositions.keys.retainAll(vehiclesByDevice.keys)
                // One point is centered at DEFAULT_ZOOM, several are fitted into a bounding box
                // with 80 px padding, and none falls back to DEFAULT_CENTER.
                if (first) {
                    if (points.size == 1) {
                        map.controller.setCenter(points.first())
                        map.controller.setZoom(DEFAULT_ZOOM)
                    } else if (points.size > 1) {
                        map.zoomToBoundingBox(BoundingBox.fromGeoPointsSafe(points), true, 80)
                        // Runs 250 ms after the animated fit and pulls the zoom back to
                        // DEFAULT_ZOOM if the fit zoomed in closer, e.g. two cars a few meters
                        // apart.
                        map.postDelayed({
                            if (map.zoomLevelDouble > DEFAULT_ZOOM) map.controller.setZoom(DEFAULT_ZOOM)
                        }, 250)
                    } else {
                        map.controller.setCenter(DEFAULT_CENTER)
                        map.controller.setZoom(DEFAULT_ZOOM)
                    }
                    first = false
                }
                map.post { map.invalidate() }
            }
            result.onFailure {
                // On failure the markers from the last successful load remain on the map; only the
                // status text changes.
                view?.findViewById<TextView>(R.id.liveStatus)?.text = "Mapa trenutno nema podatke"
                map.post { map.invalidate() }
            }
        }
    }

    private fun addressKey(lat: Double, lon: Double) =
        String.format(Locale.US, "%.4f,%.4f", lat, lon)

    private fun markerTitle(v: FleetVehicle, address: String?): String =
        "${v.fullName}\n${v.brand} ${v.model}\n${v.registration}\n${v.speed} km/h · ${if (v.online) "Online" else "Nema svežeg signala"}\n${address ?: "Učitavanje adrese…"}"

    private fun resolveAddress(marker: Marker, v: FleetVehicle, cacheKey: String) {
        // The !! calls hold because only markers built from vehicles with both coordinates call
        // this.
        CenterApiClient.address(requireContext(), v.latitude!!, v.longitude!!) { result ->
            activity?.runOnUiThread {
                result.onSuccess { data ->
                    val place = listOf(data.optString("street"), data.optString("place"))
                        .filter { it.isNotBlank() }
                        .joinToString(", ")
                    addressCache[cacheKey] = place.ifBlank { "Adresa nije dostupna" }
                    marker.title = markerTitle(v, addressCache[cacheKey])
                    // Showing the info window again redraws it with the new title if it is open.
                    if (marker.isInfoWindowShown) marker.showInfoWindow()
                }
                result.onFailure {
                    addressCache[cacheKey] = "Adresa trenutno nije dostupna"
                    marker.title = markerTitle(v, addressCache[cacheKey])
                    if (marker.isInfoWindowShown) marker.showInfoWindow()
                }
            }
        }
    }

    /**
     * Fills in the number in the dialer without placing the call; the catch shows a message when
     * no activity can handle the intent.
     */
    fun dial(vehicle: FleetVehicle) {
        if (vehicle.phone.isBlank()) {
            Toast.makeText(requireContext(), "Broj telefona nije upisan.", Toast.LENGTH_SHORT).show()
            return
        }
        try {
            startActivity(Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", vehicle.phone, null)))
        } catch (_: Throwable) {
            Toast.makeText(requireContext(), "Pozivanje nije dostupno na ovom uređaju.", Toast.LENGTH_LONG).show()
        }
    }

    private fun circleIcon(number: Int, active: Boolean, online: Boolean, moving: Boolean, totalOnMap: Int): BitmapDrawable {
        // The diameter steps down as the marker count grows: 25 vehicles give 40 dp, which at
        // density 2.0 is an 80 px bitmap.
        val diameterDp = when {
            totalOnMap <= 8 -> 54f
            totalOnMap <= 20 -> 46f
            totalOnMap <= 40 -> 40f
            else -> 34f
        }
        val size = (diameterDp * resources.displayMetrics.density).toInt()
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val cx = size / 2f
        val cy = size / 2f
        // Leaves 3 dp between the circle and the bitmap edge, e.g. radius 40 − 6 = 34 px at
        // density 2.0, so the stroke and shadow are not clipped.
        val radius = cx - 3f * resources.displayMetrics.density
        // Red means active, online and moving, green means active and online but still, and grey
        // covers every other case.
        val fillColor = if (active && online) {
            if (moving) Color.rgb(224, 59, 47) else Color.rgb(47, 154, 104)
        } else {
            Color.rgb(138, 150, 161)
        }
        val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = fillColor
            setShadowLayer(2.5f * resources.displayMetrics.density, 0f, 1.5f * resources.displayMetrics.density, Color.argb(95, 0, 0, 0))
        }
        canvas.drawCircle(cx, cy, radius, fillPaint)

        val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = 2f * resources.displayMetrics.density
            color = Color.WHITE
        }
        canvas.drawCircle(cx, cy, radius, strokePaint)

        val text = number.toString()
        // Three-digit numbers use a smaller ratio, e.g. 40 dp gives 12.4 dp text instead of 15.2
        // dp.
        val textSizePx = diameterDp * (if (number > 99) 0.31f else 0.38f) * resources.displayMetrics.density
        val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            textSize = textSizePx
            textAlign = Paint.Align.CENTER
            typeface = Typeface.DEFAULT_BOLD
        }
        // Ascent is negative, so subtracting half of descent plus ascent centers the glyphs
        // vertically on cy.
        val baseline = cy - (textPaint.descent() + textPaint.ascent()) / 2f
        canvas.drawText(text, cx, baseline, textPaint)

        return BitmapDrawable(resources, bitmap)
    }

    companion object {
        private val DEFAULT_CENTER = GeoPoint(43.8553, 19.8425)
        private const val DEFAULT_ZOOM = 15.0
        // Minimalni pomak u metrima da bi se vozilo smatralo da je u pokretu.
        private const val MIN_MOVEMENT_METERS = 20.0
        /**
         * Compared with vehicle.speed, the same value the marker title shows in km/h.
         */
        private const val MIN_MOVING_SPEED_KMH = 10.0
    }
}
