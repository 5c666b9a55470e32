/*
 * Holds the optional ids and strings a notification can carry and derives a category from which
 * ids are present. It also reports whether the attachment, icon and link are usable, where null or
 * blank counts as absent.
 */
package com.zenrania.sdk.model.notifications

data class NotificationExtras(
    val attachmentUrl: String? = null,
    val challengeId: Long? = null,
    val donationId: Long? = null,
    val icon: String? = null,
    val id: Long? = null,
    val link: String? = null,
    val lotteryId: Long? = null,
    val treePlantingId: Long? = null,
    val referrals: Int? = null,
    val postId: Long? = null,
    val commentId: Long? = null,
    val rewardQuantity: Int? = null
) {

    fun category(): NotificationCategory {
        // The first non-null id in this order wins. For example, with both challengeId and postId
        // set, the result is CHALLENGE. When referrals is null or 0 and no id is set, the result
        // is ADMIN.
        return if (challengeId != null) NotificationCategory.CHALLENGE
        else if (treePlantingId != null) NotificationCategory.TREE
        else if (donationId != null) NotificationCategory.DONATION
        else if (lotteryId != null) NotificationCategory.MARKETPLACE
        else if (postId != null) NotificationCategory.COMMUNITY
        else if ((referrals ?: 0) > 0) NotificationCategory.REFERRAL
        else NotificationCategory.ADMIN
    }

    /**
     * Whitespace-only values count as absent, so "  " gives false, just as null does.
     */
    fun hasAttachment(): Boolean = attachmentUrl?.isNotBlank() == true
    fun hasIcon(): Boolean = icon?.isNotBlank() == true
    fun hasLink(): Boolean = link?.isNotBlank() == true

}
