package com.sylavia.android.ui

import com.sylavia.core.model.Category

/**
 * Binds one category so a no-argument handler passes only its id.
 */
internal class SeeAllCategoryAction(
    private val onSeeAllCategory: (String) -> Unit,
    private val category: Category,
) : () -> Unit {
    override fun invoke() = onSeeAllCategory(category.id)
}
