package com.sylavia.presentation

import com.sylavia.core.model.EPGProgram

/**
 * Short-EPG snapshot of one live channel at fetch time: [current] airs now (start <= now < end),
 * [next] is the first programme starting later. Both null when the fetch found nothing or failed.
 */
data class ChannelEPGInfo(
    val current: EPGProgram?,
    val next: EPGProgram?,
)
