/*
 * Builds no-argument callbacks that send a category's id to a see-all handler.
 */
package com.sylavia.android.ui

import com.sylavia.core.model.Category

private fun seeAllCategoryAction(onSeeAllCategory: (String?) -> Unit, cat: Category): () -> Unit =
    { onSeeAllCategory(cat.id) }

/**
 * Class form of the callback: each invocation calls onSeeAllCategory with category.id.
 */
internal class SeeAllCategoryAction(
    private val onSeeAllCategory: (String) -> Unit,
    private val category: Category,
) : () -> Unit {
    override fun invoke() = onSeeAllCategory(category.id)
}
