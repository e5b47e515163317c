/*
 * Four color roles, ordered as declared.
 */
package com.brivirio.billiard.core.ui.component

enum class BilliardMatchChannelColorRole {
    Green,
    Red,
    Yellow,
    Blue
}
