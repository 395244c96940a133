/*
 * Declares a data class holding one nullable category id string.
 */
package com.sylavia.android.ui

data class CatalogRoute(val categoryId: String?)
