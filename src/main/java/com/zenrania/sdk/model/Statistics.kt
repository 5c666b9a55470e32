/*
 * Gson models of the statistics answer, with every field nullable, plus a number formatter.
 */
package com.zenrania.sdk.model

import com.zenrania.sdk.model.trees.ProjectStatistics
import java.text.DecimalFormat

/** /api/statistics/sdk: the user's CO2 and coins, and the tree-planting charity. */
data class Statistics(val user: User?, val charity: Charity?) {
    data class User(val co2ForNextRecoin: Double?, val recoins: Number?)
    data class Charity(val treePlanting: TreePlanting?)
    data class TreePlanting(val user: TreeUser?, val project: ProjectStatistics?)
    data class TreeUser(val trees: Number?)
}

object Formatter {
    /**
     * Keeps at most two decimals and drops trailing zeros: 2.50 gives "2.5", 3.0 gives "3"; the
     * decimal separator follows the default locale.
     */
    fun getFormattedDecimal(value: Double): String = DecimalFormat("0.##").format(value)
}
