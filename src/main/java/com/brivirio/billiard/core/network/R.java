package com.brivirio.billiard.core.network;

/**
 * Placeholder R class for module network
 */
public final class R {
    private R() {
    }
}
