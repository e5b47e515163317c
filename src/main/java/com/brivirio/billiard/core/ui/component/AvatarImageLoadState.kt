/*
 * Enumerates the four avatar image load states: empty, loading, success and error.
 */
package com.brivirio.billiard.core.ui.component

enum class AvatarImageLoadState {
    Empty,
    Loading,
    Success,
    Error
}
