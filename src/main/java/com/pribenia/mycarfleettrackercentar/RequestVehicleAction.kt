/*
 * Opens the host MainActivity's request dialog for a vehicle, and does nothing when the fragment
 * has no MainActivity host.
 */
package com.pribenia.mycarfleettrackercentar

internal class RequestVehicleAction(
    private val fragment: LiveFragment
) : (FleetVehicle) -> Unit {

    override fun invoke(vehicle: FleetVehicle) {
        (fragment.activity as? MainActivity)?.showRequestDialogForVehicle(vehicle)
    }
}
