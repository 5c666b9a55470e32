/*
 * Gson models of the tree project's statistics and of the coin config, with field names written as
 * the JSON keys. The file also holds the widget models built from both, which EndioTreeConfig
 * bundles with the statistics.
 */
package com.zenrania.sdk.model.trees

import com.zenrania.sdk.model.Statistics

/** The tree-planting project of the statistics; field names are the wire names. */
data class ProjectStatistics(
    val amount: Number?,
    val goal: Number?,
    val cost_type: Int?,
    val cost_per_unit: Double?,
    val user: User?
) {
    data class User(val units_left: Double?, val units: Number?)
}

/** /api/endios/config: how much CO2 makes a coin, the coin's images by progress, and its name. */
data class TreesConfig(
    val co2_needed_to_coin: Double?,
    val coin_images: CoinImages,
    val coin_name: CoinName
) {
    /**
     * Eleven fixed slots, image_0 to image_10; each one is null when the config leaves it out.
     */
    data class CoinImages(
        val image_0: CoinImage?, val image_1: CoinImage?, val image_2: CoinImage?,
        val image_3: CoinImage?, val image_4: CoinImage?, val image_5: CoinImage?,
        val image_6: CoinImage?, val image_7: CoinImage?, val image_8: CoinImage?,
        val image_9: CoinImage?, val image_10: CoinImage?
    )
    data class CoinImage(val image_mobile: String?)
    data class CoinName(val singular: String?, val plural: String?)
}

/** Widget models built from the config and the statistics. */
data class LargeWidgetModel(val coinTitle: String?, val coinImage: String, val co2Description: String?)

/**
 * Unlike the wire models, every field here is non-null, so whoever builds it must supply defaults
 * for missing statistics.
 */
data class WideDataModel(
    val header: String,
    val descriptionText: String,
    val mainData: Double,
    val costType: String,
    val costPerUnit: Double,
    val units: Double
)

data class EndioTreeConfig(
    val largeWidgetModel: LargeWidgetModel,
    val wideDataModel: WideDataModel,
    val statistics: Statistics?
)
