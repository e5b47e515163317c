package com.brivirio.billiard.core.domain;

/**
 * Placeholder R class for module domain
 */
public final class R {
    private R() {
    }
}
