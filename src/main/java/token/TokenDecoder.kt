/*
 * Reads a token's payload by URL-safe Base64-decoding the second dot-separated segment and
 * deserializing the result into a TokenPayload.
 */
package token

import android.util.Base64
import de.solvaren.tracker.internal.identity.TokenPayload
import events.EventConverter
import kotlinx.serialization.decodeFromString

class TokenDecoder(private val jsonConverter: EventConverter) {
    fun parseToken(token: String): TokenPayload? {
        val parts = token.split(".")
        // For example, "abc" yields one part and returns null, while "a.b.c" decodes "b". Invalid
        // Base64 or JSON throws instead of returning null.
        if (parts.size < 2) return null

        return String(Base64.decode(parts[1], Base64.URL_SAFE))
            .let { jsonConverter.json.decodeFromString<TokenPayload>(it) }
    }
}
