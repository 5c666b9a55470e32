/*
 * Builds the upload request headers from the OS release, the device model and the session's access
 * token; a blank token counts as no token.
 */
package identity

import android.os.Build
import session.Session

/** The user agent and the Authorization value of the tracker's upload requests. */
class Identifier(private val session: Session) {
    fun userAgent(): String = "SolvaRen-Android (Android ${Build.VERSION.RELEASE}; ${Build.MODEL})"

    /** Null while no user token is set. */
    fun token(): String? = session.accessToken?.takeIf { it.isNotBlank() }?.let { "Bearer $it" }
}
