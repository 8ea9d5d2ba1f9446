package com.pribenia.mycarfleettrackercentar

import org.json.JSONObject

// -----------------------------------------------------------------------------------
// A vehicle of the fleet, built from a JSONObject.
// -----------------------------------------------------------------------------------
// It has two parts:
//   * Identity: deviceId, fullName, brand, model, registration,
//     vehicleNumber, phone, vehicleColor, markerColor, active, online.
//   * State: latitude/longitude/speed + day/time of the last report.
//     latitude/longitude/date/time are nullable because they may be missing.
//
// markerColor falls back to "#002aff" when missing.
// -----------------------------------------------------------------------------------
data class FleetVehicle(
    val deviceId: String,
    val fullName: String,
    val brand: String,           // make
    val model: String,           // model
    val registration: String,    // registration plate
    val vehicleNumber: Int,      // the vehicle's number
    val phone: String,
    val vehicleColor: String,    // the vehicle's colour
    val markerColor: String,     // hex, e.g. "#002aff"
    val active: Boolean,
    val online: Boolean,
    val latitude: Double?,       // null when missing or null in the JSON
    val longitude: Double?,
    val speed: Double,           // NaN when missing
    val date: String?,           // date of the last report, null when blank
    val time: String?            // time of the last report, null when blank
) {
    // Label: number · registration · name.
    val label: String get() = "$vehicleNumber · $registration · $fullName"

    companion object {
        /**
         * getString throws JSONException when deviceId is absent, so a record without it fails the
         * whole call. Every other field falls back instead: an empty string, 0, false, or NaN for
         * speed. latitude and longitude are null only when the key is absent or JSON null; a
         * present but non-numeric value becomes NaN, not null. date and time treat a blank string
         * the same as a missing one.
         */
        fun fromJson(j: JSONObject) = FleetVehicle(
            deviceId = j.getString("deviceId"),
            fullName = j.optString("fullName"),
            brand = j.optString("brand"),
            model = j.optString("model"),
            registration = j.optString("registration"),
            vehicleNumber = j.optInt("vehicleNumber"),  // 0 when missing
            phone = j.optString("phone"),
            vehicleColor = j.optString("vehicleColor"),
            markerColor = j.optString("markerColor", "#002aff"),
            active = j.optBoolean("active"),
            online = j.optBoolean("online"),
            // Position/speed/date are optional in the JSON.
            latitude = if (j.isNull("latitude")) null else j.optDouble("latitude"),
            longitude = if (j.isNull("longitude")) null else j.optDouble("longitude"),
            speed = j.optDouble("speed"),
            date = if (j.isNull("date")) null else j.optString("date").ifBlank { null },
            time = if (j.isNull("time")) null else j.optString("time").ifBlank { null }
        )
    }
}
