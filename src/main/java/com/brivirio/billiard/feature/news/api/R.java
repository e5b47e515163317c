package com.brivirio.billiard.feature.news.api;

public final class R {
    private R() {
    }
}
