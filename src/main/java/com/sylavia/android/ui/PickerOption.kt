package com.sylavia.android.ui

/**
 * Single row of a picker sheet. `count` is optional and evaluated lazily.
 */
data class PickerOption(
    val title: String,
    val selected: Boolean,
    val count: (() -> Int)? = null,
    val onSelect: () -> Unit
)
