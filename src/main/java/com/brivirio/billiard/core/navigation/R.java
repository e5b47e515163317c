package com.brivirio.billiard.core.navigation;

/**
 * Placeholder R class for module navigation
 */
public final class R {
    private R() {
    }
}
