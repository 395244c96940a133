package com.sylavia.presentation

import com.sylavia.core.model.ContentType

/** What the catalog sidebar has selected. */
sealed interface SidebarSelection {
    /** All content of one [type]. */
    data class AllOfType(val type: ContentType) : SidebarSelection
}
