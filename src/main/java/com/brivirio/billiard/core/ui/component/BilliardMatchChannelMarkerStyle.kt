/*
 * Two marker style choices; nothing here selects between them.
 */
package com.brivirio.billiard.core.ui.component

enum class BilliardMatchChannelMarkerStyle {
    Platform,
    Dot
}
