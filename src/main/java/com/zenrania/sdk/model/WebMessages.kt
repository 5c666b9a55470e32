/*
 * Models of the JSON exchanged with the web app: MessageType names what the bridge receives, and
 * the data classes are serialized outward, each carrying a type string that tells the messages
 * apart.
 */
package com.zenrania.sdk.model

import com.google.gson.JsonObject

/** Types of the messages the web app posts to the "Android" bridge; the wire name is the constant's name. */
enum class MessageType {
    initRequest, shareVoucherCode, shareBadge, shareReferral, saveData, requestNewToken,
    onboardingCompleted, privacyPolicyAccepted, statusBar, close, error, tokenRequest,
    updateToken, openGoogleMaps, requestStoreReview, requestPermission, requestOpenEmailApp,
    requestCameraImage, requestQrCodeScanner, notification, requestCurrentLocation,
    disableSource, enableSource, requestDebugInfo;

    companion object {
        /**
         * Exact, case-sensitive match on the constant name; null or an unknown name gives null, so
         * a renamed constant stops matching its messages.
         */
        fun from(value: String?): MessageType? = values().firstOrNull { it.name == value }
    }
}

/** Messages sent to the web app; each names its type. */
data class CameraImage(val base64: String?, val allowed: Boolean?, val type: String = "camera_image")

/**
 * Wraps DebugData so that the outgoing JSON nests the report under data, next to type.
 */
data class DebugInfo(val data: DebugData, val type: String = "debug_info")

data class DebugData(
    val powerSaveMode: Boolean,
    val batteryOptimization: Boolean,
    val device: String,
    val trackingActive: Boolean,
    val gpsPermission: String,
    val motionTagEnabled: Boolean,
    val sdkVersion: String,
    val appVersion: String,
    val hasTrackerToken: Boolean,
    val osVersion: String
)

/**
 * The web app's start payload; permission is a list of maps from names to flags, the same shape
 * that PermissionData sends.
 */
data class InitData(
    val token: String,
    val solvaRenData: SolvaRenData,
    val headers: Headers,
    val tosAccepted: Boolean,
    val mode: String,
    val type: String,
    val data: JsonObject?,
    val appDisplayName: String,
    val version: String,
    val flags: Array<String>,
    val permission: List<Map<String, Boolean>>
) {
    data class SolvaRenData(val initSent: String, val initialized: String)
    data class Headers(val xAgent: String, val appName: String)
}

data class Location(val type: String, val coordinates: Coordinates) {
    data class Coordinates(val latitude: Double?, val longitude: Double?)
}

data class PermissionData(val permission: List<Map<String, Boolean>>, val type: String = "permission")

/**
 * Unlike its siblings, this class gives type no default, so every caller must name it.
 */
data class QrCode(val qrcode_url: String, val type: String)

data class TokenData(val access: String, val type: String = "token")

/** Share requests from the web app. */
data class ShareBadgeMessage(val share_message: String?, val share_link: String?)

/**
 * Every field may be null, since a share request may carry any subset of them.
 */
data class ShareCodeMessage(val qrCode: String?, val voucherCode: String?, val email: Email?) {
    data class Email(val body: String?)
}
