/*
 * Declares the one entry point other features call to open match detail, with default navigation
 * options if none are given.
 */
package com.brivirio.billiard.feature.match.api

import android.content.Context
import com.brivirio.billiard.core.navigation.NavOptions

interface MatchEntry {
    /**
     * 打开比赛详情页（统一入口）。
     */
    fun openDetail(
        context: Context,
        args: MatchDetailArgs,
        options: NavOptions = NavOptions(),
    )
}
