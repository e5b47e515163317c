/*
 * Posting counts as muted only if a cached profile exists and its muted flag is true.
 */
package com.brivirio.billiard.feature.news.ui.vm

import com.brivirio.billiard.core.data.repository.DataRepository

internal val DataRepository.isNewsPostingMuted: Boolean
    get() = getCachedUserProfile()?.muted == true
