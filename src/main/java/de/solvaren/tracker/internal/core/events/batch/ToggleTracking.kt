/*
 * Carries a tracking switch as a batch event: the new on/off state, why it changed and when,
 * serialized under the name ToggleTracking.
 */
package de.solvaren.tracker.internal.core.events.batch

import de.solvaren.tracker.internal.core.events.BaseEvent
import events.BatchEvent
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
@SerialName("ToggleTracking")
data class ToggleTracking(
  @SerialName("tracked_at_ms") override val trackedAtMs: Long,
  @SerialName(value = "toggle_tracking_state") val state: Boolean,
  @SerialName(value = "toggle_tracking_reason") val reason: Reason
) : BatchEvent {

  @Transient
  override val type: BaseEvent.Type = BaseEvent.Type.ToggleTracking

  /**
   * Not serialized; the reason appears here as its constant name string.
   */
  @Transient
  override val attributes: Map<String, Any> = mapOf(
    "state" to state,
    "reason" to reason.name
  )

  /**
   * Encoded by constant name, so renaming a constant breaks decoding of data written before.
   */
  @Serializable
  enum class Reason {
    FORCE,
    LOCATION_SERVICE,
    PERMISSION,
    UNKNOWN
  }
}
