package com.brivirio.billiard.feature.auth.api;

public final class R {

    private R() {
    }
}
