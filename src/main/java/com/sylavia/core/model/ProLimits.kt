package com.sylavia.core.model

/** Size limits of the Pro tier. */
object ProLimits {
    /** Maximum size of each of the favourites and watch-later lists. */
    fun library(isPro: Boolean): Int = if (isPro) 100 else 5
}
