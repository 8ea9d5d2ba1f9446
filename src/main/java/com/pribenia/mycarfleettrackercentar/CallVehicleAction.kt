/*
 * Callable object that passes each given vehicle to the fragment's dial method.
 */
package com.pribenia.mycarfleettrackercentar

internal class CallVehicleAction(
    private val fragment: LiveFragment
) : (FleetVehicle) -> Unit {

    override fun invoke(vehicle: FleetVehicle) {
        fragment.dial(vehicle)
    }
}
