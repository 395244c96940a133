/*
 * Extracts a SeriesGroup's id and exposes it typed as Any.
 */
package com.sylavia.android.ui

import com.sylavia.core.catalog.SeriesGroup

internal val seriesIdSelector: (SeriesGroup) -> Any = { it.id }
