/*
 * Pairs a picker sheet's title with its ordered option rows.
 */
package com.sylavia.android.ui

data class PickerSheetSpec(
    val title: String,
    val options: List<PickerOption>
)
