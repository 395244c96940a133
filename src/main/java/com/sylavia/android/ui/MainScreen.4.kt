package com.sylavia.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import com.sylavia.core.model.ContentType
import com.sylavia.designsystem.ZoltIcons
import com.sylavia.presentation.MainViewModel
import com.sylavia.presentation.i18n.LocalStrings

@Composable
private fun CategorySheet(
    model: MainViewModel,
    type: ContentType,
    selectedId: String?,
    showsAll: Boolean,
    onSelectCategory: (String?) -> Unit,
    onCatalogHome: (() -> Unit)? = null,
    onDismiss: () -> Unit,
) {
    val strings = LocalStrings.current
    val cats = model.filteredCategories(type)
    // The "all" count is the size of the full filtered group list for the type, not a sum of the
    // per-category counts.
    val (allLabel, allCount) = when (type) {
        ContentType.Live -> strings.allChannels to model.filteredLiveGroups.size
        ContentType.Vod -> strings.allMovies to model.filteredVODGroups.size
        ContentType.Series -> strings.allSeries to model.filteredSeriesGroups.size
    }
    val options = buildList {
        // The catalog-home entry appears only when a callback is given, and counts as selected
        // whenever the sheet is not showing a full listing.
        onCatalogHome?.let { add(PickerOption(strings.catalogHome, selected = !showsAll) { it() }) }
        add(
            PickerOption(
                allLabel,
                selected = showsAll && selectedId == null,
                countProvider = remember(allCount) { { allCount } },
                onClick = remember(onSelectCategory) { { onSelectCategory(null) } },
            ),
        )
        // Each category's count is computed lazily through its provider, so counting runs only
        // when the sheet asks for it.
        cats.forEach { c ->
            add(
                PickerOption(
                    c.name,
                    selected = showsAll && selectedId == c.id,
                    countProvider = remember(type, model, c) {
                        {
                            when (type) {
                                ContentType.Live -> model.filteredLiveGroups(c.id).size
                                ContentType.Vod -> model.filteredVODGroups(c.id).size
                                ContentType.Series -> model.filteredSeriesGroups(c.id).size
                            }
                        }
                    },
                    onClick = remember(onSelectCategory, c) { { onSelectCategory(c.id) } },
                ),
            )
        }
    }
    PickerSheet(PickerSheetSpec(strings.categories, options), onDismiss)
}

@Composable
private fun HubTab(
    type: ContentType,
    model: MainViewModel,
    actions: ContentActions,
    selectedIds: Set<String>,
    route: CatalogRoute?,
    onRouteChange: (CatalogRoute?) -> Unit,
    onCategoryButtonClick: () -> Unit,
) {
    val strings = LocalStrings.current
    val typeIcon: ImageVector = when (type) {
        ContentType.Vod -> ZoltIcons.film
        else -> ZoltIcons.playRectangleOnRectangle
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .windowInsetsPadding(WindowInsets.statusBars),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        TopBar(
            title = when (type) {
                ContentType.Vod -> strings.movies
                else -> strings.series
            },
            model = model,
            onBack = if (route != null) remember(onRouteChange) { { onRouteChange(null) } } else null,
        )
        if (route == null) {
            CategoryButton(
                icon = typeIcon,
                label = strings.catalogHome,
                onClick = onCategoryButtonClick,
            )
            // Remembered so that ContentHub receives stable callbacks while onRouteChange stays
            // the same.
            val onOpenCategory = remember(onRouteChange) { { id: String -> onRouteChange(CatalogRoute(id)) } }
            val onAll = remember(onRouteChange) { { onRouteChange(CatalogRoute(null)) } }
            ContentHub(type, model, actions, selectedIds, onOpenCategory = onOpenCategory, onAll = onAll)
        } else {
            // A category id that is missing from model.categories falls back to the generic
            // category label.
            val title = when {
                route.categoryId != null ->
                    model.categories.firstOrNull { it.id == route.categoryId }?.name ?: strings.category
                type == ContentType.Vod -> strings.allMovies
                else -> strings.allSeries
            }
            CategoryButton(icon = typeIcon, label = title, onClick = onCategoryButtonClick)
            // Keyed by category so the grid starts fresh when the category changes
            key(route.categoryId) {
                if (type == ContentType.Vod) {
                    VODCatalogGrid(
                        if (route.categoryId == null) model.filteredVODGroups
                        else model.filteredVODGroups(route.categoryId),
                        model,
                        actions,
                    )
                } else {
                    SeriesCatalogGrid(
                        if (route.categoryId == null) model.filteredSeriesGroups
                        else model.filteredSeriesGroups(route.categoryId),
                        model,
                        actions,
                    )
                }
            }
        }
    }
}
