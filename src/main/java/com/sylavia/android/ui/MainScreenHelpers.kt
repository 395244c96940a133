package com.sylavia.android.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.sylavia.android.PhoneState
import com.sylavia.core.catalog.LiveChannelGroup
import com.sylavia.core.catalog.LiveVariant
import com.sylavia.core.catalog.SeriesGroup
import com.sylavia.core.catalog.VODGroup
import com.sylavia.core.model.WatchProgress
import com.sylavia.presentation.PlayerRequest

// Top-level helpers for the main screen. They read and write the Compose state holders that
// drive navigation, pickers, sheets and menus, and handle the back press by dismissing the
// topmost open item.
private fun MutableIntState.currentTabIndex(): Int = intValue

private fun MutableState<MorePage?>.morePage(): MorePage? = value

private fun MutableState<CatalogRoute?>.catalogRoute(): CatalogRoute? = value

private fun MutableState<String?>.searchQuery(): String? = value

private fun MutableState<CategoryPicker?>.categoryPicker(): CategoryPicker? = value

private fun MutableState<Boolean>.dialogOpen(): Boolean = value

private fun setDialogOpen(state: MutableState<Boolean>, open: Boolean) {
    state.value = open
}

private fun MutableState<VODGroup?>.vodGroup(): VODGroup? = value

private fun MutableState<SeriesGroup?>.seriesGroup(): SeriesGroup? = value

private fun MutableState<PhoneModal?>.phoneModal(): PhoneModal? = value

private fun MutableState<PickerSheetSpec?>.pickerSheetSpec(): PickerSheetSpec? = value

private fun MutableState<ContentMenuTarget?>.contentMenuTarget(): ContentMenuTarget? = value

internal fun PhoneState.openLivePlayer(
    profileId: String,
    group: LiveChannelGroup,
    shown: LiveVariant,
) {
    openPlayer(PlayerRequest.forLiveGroup(group, shown, profileId))
}


internal fun PhoneState.openResumePlayer(
    profileId: String,
    progress: WatchProgress,
) {
    openPlayer(PlayerRequest.forResume(progress, profileId))
}


// Dismisses the topmost open item; with nothing open, returns to the first tab.
private fun handleBack(
    playerVisible: Boolean,
    pickerSheet: MutableState<PickerSheetSpec?>,
    phoneModal: MutableState<PhoneModal?>,
    contentMenuTarget: MutableState<ContentMenuTarget?>,
    showAddSource: MutableState<Boolean>,
    categoryPicker: MutableState<CategoryPicker?>,
    vodGroup: MutableState<VODGroup?>,
    seriesGroup: MutableState<SeriesGroup?>,
    morePage: MutableState<MorePage?>,
    catalogRoute: MutableState<CatalogRoute?>,
    currentTabIndex: MutableIntState,
) {
    // Branches are tried in order and only the first match runs, so each back press dismisses
    // exactly one item, from the picker sheet down to the tab reset.
    when {
        pickerSheet.pickerSheetSpec() != null -> setPickerSheetSpec(pickerSheet, null)
        phoneModal.phoneModal() != null -> setPhoneModal(phoneModal, null)
        contentMenuTarget.contentMenuTarget() != null -> setContentMenuTarget(contentMenuTarget, null)
        // The add-source dialog is a plain flag, so it is closed by setting it to false rather
        // than to null.
        showAddSource.dialogOpen() -> setDialogOpen(showAddSource, false)
        categoryPicker.categoryPicker() != null -> setCategoryPicker(categoryPicker, null)
        // With the player visible or a VOD or series group open, this clears both groups and stops;
        // the more page, catalog route and tab stay for later presses.
        playerVisible || vodGroup.vodGroup() != null || seriesGroup.seriesGroup() != null -> {
            setVodGroup(vodGroup, null)
            setSeriesGroup(seriesGroup, null)
        }
        morePage.morePage() != null -> setMorePage(morePage, null)
        // Reached only when nothing above is open; once this is cleared, the next press sets the
        // tab to 0, even when already there.
        catalogRoute.catalogRoute() != null -> setCatalogRoute(catalogRoute, null)
        else -> setCurrentTabIndex(currentTabIndex, 0)
    }
}

// Setters used by handleBack: each writes the new value into its state holder.
private fun setPickerSheetSpec(state: MutableState<PickerSheetSpec?>, value: PickerSheetSpec?) {
    state.value = value
}

private fun setPhoneModal(state: MutableState<PhoneModal?>, value: PhoneModal?) {
    state.value = value
}

private fun setContentMenuTarget(state: MutableState<ContentMenuTarget?>, value: ContentMenuTarget?) {
    state.value = value
}

private fun setCategoryPicker(state: MutableState<CategoryPicker?>, value: CategoryPicker?) {
    state.value = value
}

private fun setVodGroup(state: MutableState<VODGroup?>, value: VODGroup?) {
    state.value = value
}

private fun setSeriesGroup(state: MutableState<SeriesGroup?>, value: SeriesGroup?) {
    state.value = value
}

private fun setMorePage(state: MutableState<MorePage?>, value: MorePage?) {
    state.value = value
}

private fun setCatalogRoute(state: MutableState<CatalogRoute?>, value: CatalogRoute?) {
    state.value = value
}

private fun setCurrentTabIndex(state: MutableIntState, index: Int) {
    state.intValue = index
}
