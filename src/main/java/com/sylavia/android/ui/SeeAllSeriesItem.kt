package com.sylavia.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.sylavia.presentation.i18n.Strings

/** Botón para abrir el catálogo completo de series. */
@Composable
private fun LazyItemScope.SeeAllSeriesItem(s: Strings, onSeeAllCatalog: () -> Unit) {
    // The label comes from s, so it follows the active language.
    SeeAllCatalogButton(s.seeAllSeries, onSeeAllCatalog)
}
