/*
 * Puts SeeAllCatalogButton into a lazy list as one item, giving it the localized see-all-movies
 * label and the callback supplied at construction.
 */
package com.sylavia.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.sylavia.presentation.i18n.Strings

/** "See all movies" button item. */
internal class SeeAllMoviesItem(
    private val strings: Strings,
    private val onSeeAllCatalog: () -> Unit,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) = SeeAllCatalogButton(strings.seeAllMovies, onSeeAllCatalog)
}
