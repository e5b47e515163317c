/*
 * Maps each AppError case to a short analytics category string, and every Biz instance shares
 * "business".
 */
package com.brivirio.billiard.core.analytics

import com.brivirio.billiard.core.common.AppError

object AnalyticsErrors {
    fun category(error: AppError): String =
        when (error) {
            AppError.Network -> "network"
            AppError.Server -> "server"
            AppError.Auth -> "auth"
            is AppError.Biz -> "business"
            AppError.Unknown -> "unknown"
        }
}
