package de.solvaren.tracker.internal.identity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The claims of the tracker's user token (a JWT) that the tracker reads.
 */
@Serializable
data class TokenPayload(
    @SerialName("user_id") val userId: Long,
    @SerialName("sub") val subject: String? = null,
    @SerialName("iat") val issuedAt: Long? = null,
    @SerialName("exp") val expiresAt: Long? = null,
)
