/*
 * Maps stored ids to the two tracking states. For example, fromId(1) gives Active, while an
 * unknown id such as 2 gives null.
 */
package state

/**
 * The tracker's tracking state, stored by id in the tracker preferences.
 */
sealed class State(val id: Int) {
    /** Not tracking (never started, or stopped). */
    object Default : State(0)

    /** Tracking was started and sensing runs. */
    object Active : State(1)

    companion object {
        fun fromId(id: Int): State? = listOf(Default, Active).firstOrNull { it.id == id }
    }
}
