package com.sylavia.core.catalog

/**
 * One entry of a TMDB trending or top-rated list, as TMDBClient returns it.
 *  - `title` is the localized title (the `name` of a TV show); [CatalogMatcher.matchKey] matches it
 *    to a catalog group title.
 */
data class TMDBListItem(val title: String)
