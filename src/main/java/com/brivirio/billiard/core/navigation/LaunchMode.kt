/*
 * Enumerates three launch modes; declaration order fixes each ordinal value.
 */
package com.brivirio.billiard.core.navigation

enum class LaunchMode {
    Default,
    SingleTop,
    ClearTop,
}
