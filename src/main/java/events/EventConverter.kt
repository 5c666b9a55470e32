/*
 * Builds one Json configuration that encodes and decodes the twelve Event subclasses
 * polymorphically, telling them apart by a "type" field. It also parses raw strings into an
 * untyped JSON tree. Other code, such as the token decoder, reuses the `json` instance.
 */
package events

import de.solvaren.tracker.internal.core.events.batch.Acceleration
import de.solvaren.tracker.internal.core.events.batch.AndroidActivityTransition
import de.solvaren.tracker.internal.core.events.batch.Battery
import de.solvaren.tracker.internal.core.events.batch.BatterySettings
import de.solvaren.tracker.internal.core.events.batch.Connectivity
import de.solvaren.tracker.internal.core.events.batch.Debug
import de.solvaren.tracker.internal.core.events.batch.GeofenceCreate
import de.solvaren.tracker.internal.core.events.batch.GeofenceTrigger
import de.solvaren.tracker.internal.core.events.batch.SDKSettings
import de.solvaren.tracker.internal.core.events.batch.ToggleStandby
import de.solvaren.tracker.internal.core.events.batch.ToggleTracking
import de.solvaren.tracker.internal.core.events.batch.Waypoint
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.polymorphic
import kotlinx.serialization.modules.subclass
import model.Event

@OptIn(ExperimentalSerializationApi::class)
open class EventConverter {
    /**
     * Decoding an Event fails if the "type" value names no registered subclass. Encoding an
     * Event-typed value fails if its runtime class is not in this list.
     */
    private val module: SerializersModule = SerializersModule {
        // Define polymorphic relation with the subclasses of the Event class
        polymorphic(Event::class) {
            subclass(Acceleration::class)
            subclass(AndroidActivityTransition::class)
            subclass(Battery::class)
            subclass(BatterySettings::class)
            subclass(Connectivity::class)
            subclass(Debug::class)
            subclass(GeofenceCreate::class)
            subclass(GeofenceTrigger::class)
            subclass(SDKSettings::class)
            subclass(ToggleStandby::class)
            subclass(ToggleTracking::class)
            subclass(Waypoint::class)
        }
    }

    /**
     * Built on first access and reused afterwards. Because the property is open, a subclass may
     * supply its own Json, and that Json need not carry this module.
     */
    open val json: Json by lazy {
        val json = Json {
            serializersModule = module
            // Each encoded Event stores its subclass's serial name under the "type" key, and
            // decoding reads that key to choose the subclass.
            classDiscriminator = "type"
        }

        json
    }

    /**
     * Returns a generic JsonElement tree without applying the Event serializers. Malformed input
     * throws a SerializationException.
     */
    fun parse(string: String): JsonElement {
        return json.parseToJsonElement(string)
    }
}
