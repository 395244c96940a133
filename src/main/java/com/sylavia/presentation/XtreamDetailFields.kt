package com.sylavia.presentation

/** The entries of an Xtream comma-separated list field (genre, cast), trimmed; null gives none. */
fun splitList(s: String?): List<String> =
    s?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }.orEmpty()

/**
 * An Xtream rating (text out of 10) on the 5-star scale: halved, so "7.8" gives 3.9. Missing,
 * unreadable or 0 gives null.
 */
fun xtreamStars(rating: String?): Double? =
    rating?.toDoubleOrNull()?.takeIf { it > 0 }?.let { it / 2.0 }
