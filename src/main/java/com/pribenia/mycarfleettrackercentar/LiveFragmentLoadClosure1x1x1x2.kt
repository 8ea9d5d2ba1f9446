package com.pribenia.mycarfleettrackercentar

internal class LiveFragmentLoadClosure1x1x1x2(
    private val fragment: LiveFragment
) : (FleetVehicle) -> Unit {

    override fun invoke(vehicle: FleetVehicle) {
        fragment.dial(vehicle)
    }
}
