package com.brivirio.billiard.core.data;

/**
 * Placeholder R class for module data
 */
public final class R {
    private R() {
    }
}
