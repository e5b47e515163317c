package com.brivirio.billiard.core.common;

/**
 * Placeholder R class for module common
 */
public final class R {
    private R() {
    }
}
