package com.pribenia.mycarfleettrackercentar

// A vehicle of the old tracker backend's gpsdata.php, as HomeFragment reads it.
data class Vehicle(
    val id: Int,
    val latitude: Double,
    val longitude: Double,
    val speed: Double,
    val date: String,
    val time: String,
    val name: String,
    val brand: String,
    val registration: String,
    val deviceId: String,
    val telefon: String,
    val boja: String
)
