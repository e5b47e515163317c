/*
 * Whether the phone form came from one-tap, so back reopens one-tap.
 */
package com.brivirio.billiard.feature.auth.ui.vm

enum class PhoneLoginOrigin {
    Fallback,
    OneTapAlternative
}
