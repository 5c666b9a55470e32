/*
 * Carries the Wi-Fi-only data transfer flag, with a timestamp, as a batch event serialized under
 * the name SDKSettings.
 */
package de.solvaren.tracker.internal.core.events.batch

import de.solvaren.tracker.internal.core.events.BaseEvent
import events.BatchEvent
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
@SerialName("SDKSettings")
data class SDKSettings(
  @SerialName("tracked_at_ms") override val trackedAtMs: Long,
  @SerialName("wifi_only_data_transfer") val wifiOnlyDataTransfer: Boolean,
) : BatchEvent {

  @Transient
  override val type: BaseEvent.Type = BaseEvent.Type.SDKSettings

  /**
   * Not serialized; rebuilt from the constructor flag, keyed in camelCase rather than the
   * snake_case serial name.
   */
  @Transient
  override val attributes: Map<String, Any> = mapOf(
    "wifiOnlyDataTransfer" to wifiOnlyDataTransfer,
  )
}
