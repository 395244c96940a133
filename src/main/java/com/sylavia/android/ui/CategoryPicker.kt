/*
 * Declares a data class wrapping a single ContentType value, compared structurally.
 */
package com.sylavia.android.ui

import com.sylavia.core.model.ContentType

data class CategoryPicker(val type: ContentType)
