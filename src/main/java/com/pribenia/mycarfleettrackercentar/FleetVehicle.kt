package com.pribenia.mycarfleettrackercentar

import org.json.JSONObject

// -----------------------------------------------------------------------------------
// Modelo de un vehículo de la flota, armado desde un JSONObject.
// -----------------------------------------------------------------------------------
// Tiene dos bloques:
//   * Identidad: deviceId, fullName, brand, model, registration,
//     vehicleNumber, phone, vehicleColor, markerColor, active, online.
//   * Estado: latitude/longitude/speed + día/hora del último reporte.
//     latitude/longitude/date/time son nullable porque pueden no venir.
//
// markerColor cae a "#002aff" si no viene.
// -----------------------------------------------------------------------------------
data class FleetVehicle(
    val deviceId: String,
    val fullName: String,
    val brand: String,           // marca
    val model: String,           // modelo
    val registration: String,    // matrícula
    val vehicleNumber: Int,      // número del vehículo
    val phone: String,
    val vehicleColor: String,    // color del vehículo
    val markerColor: String,     // hex, ej. "#002aff"
    val active: Boolean,
    val online: Boolean,
    val latitude: Double?,       // null si no viene o es null en el JSON
    val longitude: Double?,
    val speed: Double,           // NaN si no viene
    val date: String?,           // fecha del último reporte, null si está en blanco
    val time: String?            // hora del último reporte, null si está en blanco
) {
    // Etiqueta: número · matrícula · nombre.
    val label: String get() = "$vehicleNumber · $registration · $fullName"

    companion object {
        fun fromJson(j: JSONObject) = FleetVehicle(
            deviceId = j.getString("deviceId"),
            fullName = j.optString("fullName"),
            brand = j.optString("brand"),
            model = j.optString("model"),
            registration = j.optString("registration"),
            vehicleNumber = j.optInt("vehicleNumber"),  // 0 si no viene
            phone = j.optString("phone"),
            vehicleColor = j.optString("vehicleColor"),
            markerColor = j.optString("markerColor", "#002aff"),
            active = j.optBoolean("active"),
            online = j.optBoolean("online"),
            // Posición/velocidad/fecha son opcionales en el JSON.
            latitude = if (j.isNull("latitude")) null else j.optDouble("latitude"),
            longitude = if (j.isNull("longitude")) null else j.optDouble("longitude"),
            speed = j.optDouble("speed"),
            date = j.optString("date").ifBlank { null },
            time = j.optString("time").ifBlank { null }
        )
    }
}
