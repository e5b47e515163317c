/*
 * Two steps of profile editing: the main form or changing mobile.
 */
package com.brivirio.billiard.feature.mine.ui.vm

enum class ProfileEditStep {
    Main,
    ChangeMobile,
}
