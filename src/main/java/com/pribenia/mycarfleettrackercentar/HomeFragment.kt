/*
 * Loads the latest position of every vehicle from a backend endpoint with OkHttp. It places one
 * round, numbered marker per vehicle on an osmdroid map and zooms to them. onCreateView starts
 * refreshMap, whose callback parses the JSON array on OkHttp's background thread and then builds
 * the markers on the UI thread. Tapping a marker reverse-geocodes its coordinates on a new thread
 * and shows the vehicle's details in a dialog. markersAdded blocks a second load while it is set,
 * and onDestroyView clears it so a recreated view loads again.
 */
package com.pribenia.mycarfleettrackercentar

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.location.Geocoder
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONException
import org.osmdroid.config.Configuration
import org.osmdroid.util.BoundingBox
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import java.io.IOException
import java.util.Locale
import kotlin.concurrent.thread

class HomeFragment : Fragment() {
    private lateinit var map: MapView
    /**
     * One client per fragment instance, reused for each refresh.
     */
    private val client = OkHttpClient()
    /**
     * Written only on the UI thread, after all markers of a successful load are on the map.
     */
    private var markersAdded = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_home, container, false)
        map = view.findViewById(R.id.mapView)

        Configuration.getInstance().load(requireContext(), requireActivity().getPreferences(Context.MODE_PRIVATE))

        map.setMultiTouchControls(true)

        refreshMap()

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        markersAdded = false
    }

    private fun refreshMap() {
        // Guards against rebuilding markers that are already shown.
        if (markersAdded) return
        map.overlays.clear()
        val request = Request.Builder().url("https://tracker-backend.example/gpsdata.php").build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // Network errors, non-2xx responses and JSON errors all reach this one handler and
                // show the same short toast.
                activity?.runOnUiThread { Toast.makeText(activity, "Greška u preuzimanju podataka", Toast.LENGTH_SHORT).show() }
            }

            override fun onResponse(call: Call, response: Response) {
                // The response is closed before reporting; a 404, for example, becomes
                // IOException("HTTP 404") and ends in the toast.
                if (!response.isSuccessful) { response.close(); return onFailure(call, IOException("HTTP ${response.code}")) }
                // With a null body, nothing happens: no markers and no toast.
                response.body?.let { body ->
                    val vehicles = try { parseVehiclesFromJson(body.string()) } catch (e: JSONException) { return onFailure(call, IOException(e)) }
                    // Parsing finishes before the thread switch, so a JSONException aborts before
                    // any marker is created and the UI thread only builds overlays.
                    activity?.runOnUiThread {
                        val markerPoints = mutableListOf<GeoPoint>()

                        vehicles.forEach { vehicle ->
                            val marker = Marker(map)
                            val geoPoint = GeoPoint(vehicle.latitude, vehicle.longitude)
                            marker.position = geoPoint
                            // Anchors the icon's bottom-centre at the coordinate.
                            marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM)
                            marker.icon = makeTextMarker(vehicle.id.toString())
                            marker.setOnMarkerClickListener { _, _ ->
                                thread {
                                    val address = getAddress(vehicle.latitude, vehicle.longitude)
                                    activity?.runOnUiThread {
                                        // The fragment may have been detached during the lookup,
                                        // and requireContext would then throw.
                                        if (!isAdded) return@runOnUiThread
                                        val builder = AlertDialog.Builder(requireContext())
                                        builder.setTitle("Informacije o vozilu")
                                        builder.setMessage("""
                                            Vozilo: ${vehicle.name}
                                            Registracija: ${vehicle.registration}
                                            Broj vozila: ${vehicle.id}
                                            Marka: ${vehicle.brand}
                                            Device ID: ${vehicle.deviceId}
                                            Adresa: $address
                                            """.trimIndent())


                                        builder.setPositiveButton("Zatvori") { dialog, _ -> dialog.dismiss() }
                                        builder.create().show()
                                    }
                                }
                                // Returning true reports the tap as handled by this listener.
                                true
                            }
                            map.overlays.add(marker)
                            markerPoints.add(geoPoint)
                        }

                        if (markerPoints.isNotEmpty()) {
                            centerMapOnMarkers(markerPoints)
                        }

                        markersAdded = true
                    }
                }
            }
        })
    }

    private fun parseVehiclesFromJson(json: String): List<Vehicle> {
        val list = mutableListOf<Vehicle>()
        // Expects a top-level array. A missing or mistyped field in any entry throws
        // JSONException, which discards the whole list.
        val jsonArray = JSONArray(json)
        for (i in 0 until jsonArray.length()) {
            val o = jsonArray.getJSONObject(i)
            list.add(
                Vehicle(
                    id = o.getInt("id"),
                    latitude = o.getDouble("latitude"),
                    longitude = o.getDouble("longitude"),
                    speed = o.getDouble("speed"),
                    date = o.getString("date"),
                    time = o.getString("time"),
                    name = o.getString("name"),
                    brand = o.getString("brand"),
                    registration = o.getString("registration"),
                    deviceId = o.getString("deviceId"),
                    telefon = o.getString("telefon"),
                    boja = o.getString("boja")
                )
            )
        }
        return list
    }

    private fun centerMapOnMarkers(points: List<GeoPoint>) {
        if (points.isEmpty()) return
        val boundingBox = BoundingBox.fromGeoPointsSafe(points)
        // Fits the box first, then setZoom(12.0) sets level 12 regardless of how far apart the
        // points are.
        map.zoomToBoundingBox(boundingBox, true)
        map.controller.setZoom(12.0)
    }


    private fun getAddress(lat: Double, lon: Double): String {
        val geocoder = Geocoder(requireContext(), Locale.getDefault())
        return try {
            // Asks for at most one result; an empty or null list gives the fallback text.
            val addresses = geocoder.getFromLocation(lat, lon, 1)
            if (!addresses.isNullOrEmpty()) {
                // The text combines the first address line with the locality.
                val address = addresses[0]
                "${address.getAddressLine(0)}, ${address.locality}"
            } else {
                "Adresa nije dostupna"
            }
        } catch (e: IOException) {
            "Greška prilikom dobijanja adrese"
        }
    }

    /**
     * Draws a 100×100 bitmap holding a white filled circle of radius 50 centred at (50,50), with
     * the text in black at 40 px.
     */
    private fun makeTextMarker(text: String): Drawable {
        val width = 100
        val height = 100
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

        val canvas = Canvas(bitmap)

        val circlePaint = Paint().apply {
            color = Color.WHITE
            isAntiAlias = true
            style = Paint.Style.FILL
        }
        val radius = width / 2f
        canvas.drawCircle(radius, radius, radius, circlePaint)

        val textPaint = Paint().apply {
            color = Color.BLACK
            textSize = 40f
            textAlign = Paint.Align.CENTER
            isAntiAlias = true
        }

        // Vertically centre the text on the circle
        val yPos = (canvas.height / 2f - (textPaint.descent() + textPaint.ascent()) / 2f)
        // Align.CENTER centres the text horizontally on x = radius. For the baseline, ascent is
        // negative, so with ascent −37 and descent 10, yPos = 50 − (−27)/2 = 63.5.
        canvas.drawText(text, radius, yPos, textPaint)

        // Wrapping with resources lets the drawable scale for the screen density.
        return BitmapDrawable(resources, bitmap)
    }

}
