/*
 * Supplies one process-wide clock: wall time comes from the system clock, and elapsed time since
 * boot comes from SystemClock, which keeps counting through deep sleep.
 */
package timer

import android.os.SystemClock
import timing.Clock

class TimeSource private constructor() : Clock {
  override fun wallTimeMillis(): Long = System.currentTimeMillis()
  override fun elapsedRealtimeMillis(): Long = SystemClock.elapsedRealtime()

  companion object {
    // @Volatile makes a thread that reads the field without taking the lock see a fully
    // constructed instance.
    @Volatile private var instance: TimeSource? = null

    // Lazily created single instance, checked again under the lock
    fun getOrCreate(): TimeSource = instance ?: synchronized(this) {
      instance ?: TimeSource().also { instance = it }
    }
  }
}
