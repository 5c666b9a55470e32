package bus

import de.solvaren.tracker.TransmissionEvent

/** Event-bus message that carries the outcome of a batch transmission. */
data class LocationModule(val event: TransmissionEvent)
