/*
 * Parses a colour string, returning null when Color.parseColor rejects it. A luminance above 0.5
 * counts as light, so "#FFFFFF" is light and "#000000" is dark.
 */
package statusbar

import android.graphics.Color

/** A status bar colour asked for by the web app ("#RRGGBB" or a colour name). */
class StatusBarColor(val color: Int) {

    /** A light bar gets dark icons. */
    val isLight: Boolean
        get() = Color.luminance(color) > 0.5f

    companion object {
        fun from(value: String): StatusBarColor? =
            runCatching { StatusBarColor(Color.parseColor(value)) }.getOrNull()
    }
}
