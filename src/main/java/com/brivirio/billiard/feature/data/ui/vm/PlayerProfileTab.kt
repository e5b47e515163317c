/*
 * Enumerates four player profile tabs in declaration order.
 */
package com.brivirio.billiard.feature.data.ui.vm

enum class PlayerProfileTab {
    Dynamics,
    Schedule,
    Data,
    Info,
}
