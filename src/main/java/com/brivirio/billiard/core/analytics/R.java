package com.brivirio.billiard.core.analytics;

/**
 * Placeholder R class for module analytics
 */
public final class R {
    private R() {
    }
}
