/*
 * Formats numbers as percent or unit-shortened text. The two percent functions scale their input
 * to a percentage and pass it to toPercentText, which rounds to two decimals, drops trailing zeros
 * and appends "%". valueToW shortens large values with a caller-given unit.
 */
package com.brivirio.billiard.core.data.format

import java.math.BigDecimal
import java.math.RoundingMode

fun formatFractionPercent(value: Float): String {
    if (!value.isFinite()) return ZERO_PERCENT
    // Going through toString keeps the float's short decimal form instead of its exact binary
    // value, so 0.125f becomes "0.125", then 12.5, then "12.5%"; input outside 0..1 is clamped
    // first.
    val percentageValue = BigDecimal(value.coerceIn(0f, 1f).toString())
        .multiply(ONE_HUNDRED)

    return percentageValue.toPercentText()
}

fun formatRatePercent(
    raw: String,
    invalidFallback: String = INVALID_PERCENT
): String {
    val normalized = raw.trim()
    if (normalized.isEmpty()) return invalidFallback

    val hasPercent = normalized.endsWith('%')
    val numericText = normalized.removeSuffix("%").trim()
    val parsedValue = runCatching { BigDecimal(numericText) }.getOrNull()
    if (parsedValue == null || parsedValue.signum() < 0) return invalidFallback

    // Input with "%" or above 1 is taken as already a percentage, so "0.5" gives "50%", "5" gives
    // "5%", and "1" gives "100%".
    val displayValue = if (hasPercent || parsedValue > BigDecimal.ONE) {
        parsedValue
    } else {
        parsedValue.multiply(ONE_HUNDRED)
    }

    return displayValue.toPercentText()
}

fun valueToW(value: Float, unit: String): String {
    return if (value > 10000f) {
        // For example, 25000 gives "2.5" plus the unit, and 30000 gives "3.0", which is trimmed to
        // "3" plus the unit.
        val formatted = String.format("%.1f", value / 10000f)
        if (formatted.endsWith(".0")) {
            formatted.substring(0, formatted.length - 2) + unit
        } else {
            formatted + unit
        }
    } else {
        // Values up to 10000 are truncated to a whole number and get no unit.
        value.toInt().toString()
    }
}

private fun BigDecimal.toPercentText(): String {
    return setScale(MAX_PERCENT_DECIMALS, RoundingMode.HALF_UP)
        .stripTrailingZeros()
        .toPlainString() + "%"
}

private val ONE_HUNDRED = BigDecimal("100")

private const val INVALID_PERCENT = "-"

private const val ZERO_PERCENT = "0%"

private const val MAX_PERCENT_DECIMALS = 2
