/*
 * Logs under the tag SolvaRen, each message prefixed by its category, as in [TRANSMISSION] sent.
 */
package debug

import android.util.Log

/** Writes the tracker's diagnostic messages to the log. */
class Debugger {
    enum class Category { TRACKING, TRANSMISSION }

    fun log(category: Category, message: String) {
        Log.d("SolvaRen", "[$category] $message")
    }
}
