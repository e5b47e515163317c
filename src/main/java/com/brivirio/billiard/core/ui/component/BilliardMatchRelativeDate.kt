/*
 * Names relative-date categories for a match date header; None and Unknown are separate constants.
 */
package com.brivirio.billiard.core.ui.component

enum class BilliardMatchRelativeDate {
    Today,
    Yesterday,
    None,
    Unknown
}
